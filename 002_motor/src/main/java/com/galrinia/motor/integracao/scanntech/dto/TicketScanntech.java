/*
 * Converts a Venda into a Scanntech-style ticket. converter copies the header values, rounded
 * through CampoUtil, then builds one Detalle per sale item and one Pago per payment. Finally it
 * lowers total to the sum of the payment amounts when total is larger. criarItem and criarPag
 * append to the detalles and pagos fields, so converter recreates both lists before either helper
 * runs. Pago and Detalle are plain Lombok data holders.
 */
package com.galrinia.motor.integracao.scanntech.dto;

import com.galrinia.motor.componente.util.CampoUtil;
import com.galrinia.motor.model.Venda;
import com.galrinia.motor.model.VendaPagamento;
import com.galrinia.motor.model.VendaProduto;
import com.galrinia.motor.util.CalculosUtils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.springframework.format.annotation.DateTimeFormat;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TicketScanntech {

    @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss-0300")
    private LocalDateTime fecha;
    private List<Pago> pagos;
    private BigDecimal total;
    private String numero;
    private List<Detalle> detalles;
    private BigDecimal cotizacion;
    private boolean cancelacion;
    private String codigoMoneda;
    private String descripcionCanalVenta;
    private BigDecimal recargoTotal;
    private BigDecimal descuentoTotal;
    private int codigoCanalVenta;
    private String documentoCliente;

    public void converter(Venda venda) {
        converter(venda, true);
    }

    /**
     * validarEstado is passed only to venda.numero; the one-argument overload passes true.
     */
    public void converter(Venda venda, boolean validarEstado) {
        fecha = venda.getDataFechamento();
        total = CampoUtil.DF2(venda.getTotal());
        numero = venda.numero(validarEstado);
        cotizacion = CampoUtil.DF2(BigDecimal.ONE);
        recargoTotal = CampoUtil.DF2(venda.getAcrescimo());
        descuentoTotal = CampoUtil.DF2(venda.getDesconto());
        codigoMoneda = "986";
        cancelacion = venda.cancelada();
        // Blank documents and documents longer than 14 characters both become null: a 14-character
        // document is kept, an 18-character one is dropped.
        documentoCliente = StringUtils.isBlank(venda.getClienteDocumento()) ? null
                : (venda.getClienteDocumento().length() <= 14 ? venda.getClienteDocumento() : null);
        codigoCanalVenta = 1;
        descripcionCanalVenta = "VENDA NA LOJA";

        // Each call starts with a fresh list, so converting a second sale does not keep the first
        // sale's items.
        detalles = new ArrayList<Detalle>();
        venda.getItens().forEach(item -> criarItem(item));

        pagos = new ArrayList<Pago>();
        venda.getPagamentos().forEach(pag -> criarPag(pag));
        // soma dos pagamentos
        BigDecimal somaPagamentos = somaPag(pagos);
        // o total do cupom não pode passar da soma dos pagamentos
        if (CalculosUtils.isMaior(total, somaPagamentos)) {
            // Payments are stored net of their fees, so fees can pull the total down. For example,
            // a total of 100.00 with payments 60.00 and 40.00 minus a 1.50 fee gives 98.50.
            total = somaPagamentos;
        }
    }

    private void criarItem(VendaProduto item) {
        var detalle = new Detalle();
        detalle.setCodigoArticulo(item.cinterno());
        detalle.setCodigoBarras(item.ean13());
        detalle.setDescripcionArticulo(item.getDescricao());
        detalle.setCantidad(CampoUtil.tresCasasScanntech(item.getQuantidade()));

        // valores com no máximo 2 casas
        detalle.setImporteUnitario(CampoUtil.duasCasasScanntechHALF_DOWN(item.getPrecoUnidade()));
        detalle.setDescuento(CampoUtil.duasCasasScanntechHALF_DOWN(item.getDescontoItem()));
        detalle.setRecargo(CampoUtil.duasCasasScanntechHALF_DOWN(item.getAcrescimo()));
        detalle.setImporte(CampoUtil.duasCasasScanntechHALF_DOWN(item.getSubtotal()));

        detalles.add(detalle);
    }

    /**
     * contains compares Long values, so the list holds boxed longs; an int or Integer code would
     * never match.
     */
    public static final List<Long> CODIGOS_TIPO_PAGO =
            Collections.unmodifiableList(Arrays.asList(9l, 10l, 11l, 12l, 13l, 14l, 15l));

    private void criarPag(VendaPagamento pag) {
        var pago = new Pago();
        // A null code also falls back to 9. Code 12 is kept, while code 20 becomes 9.
        Long codigoTipoPago = pag.getCodigo();
        // códigos fora da lista viram 9
        pago.setCodigoTipoPago(codigoTipoPago != null && CODIGOS_TIPO_PAGO.contains(codigoTipoPago)
                ? codigoTipoPago.longValue()
                : 9l);
        pago.setCodigoMoneda("986");
        // menos taxa
        BigDecimal total = pag.getValor()
                .subtract(Optional.ofNullable(pag.getValorTaxa()).orElse(BigDecimal.ZERO));
        pago.setImporte(CampoUtil.DF2(total));
        pago.setCotizacion(CampoUtil.DF2(BigDecimal.ONE));
        // codigo is a Long, and the int comparisons below unbox it; it is never null here because
        // the line above always sets a value.
        var codigo = pago.getCodigoTipoPago();
        // Only codes 10 and 13 get card data; codigoTarjeta is set to null even for them.
        if (codigo == 10 || codigo == 13) {
            // dados do cartão
            pago.setBin(pag.getBin());
            pago.setUltimosDigitosTarjeta(pag.getCard_last_four_digits());
            pago.setNumeroAutorizacion(pag.getNsu());
            pago.setCodigoTarjeta(null);
        }
        // For every other code, codigoProveedorQR stays null.
        if (codigo == 14) {
            pago.setCodigoProveedorQR(1);
        }

        // Payments never carry the customer document, even when the ticket's documentoCliente is
        // set.
        pago.setDocumentoCliente(null);
        pagos.add(pago);
    }

    private BigDecimal somaItens(List<Detalle> itens) {
        return Optional.ofNullable(itens).orElse(new ArrayList<>()).stream().map(Detalle::getImporte)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Adds the importe of each payment; a null or empty list gives zero.
     */
    private BigDecimal somaPag(List<Pago> itens) {
        return Optional.ofNullable(itens).orElse(new ArrayList<>()).stream().map(Pago::getImporte)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class Pago {
        private BigDecimal importe;
        private BigDecimal cotizacion;
        private String codigoMoneda;
        private Long codigoTipoPago;
        private Integer codigoProveedorQR = null;
        private String documentoCliente;
        private String bin, // caso padrão: nulo
                ultimosDigitosTarjeta, numeroAutorizacion, codigoTarjeta;
    }

    @ToString
    @EqualsAndHashCode
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class Detalle {
        /**
         * Taken from the item subtotal, not from importeUnitario times cantidad. converter adjusts
         * only the ticket total, so these values may not add up to total.
         */
        private BigDecimal importe;
        private BigDecimal recargo;
        private BigDecimal cantidad;
        private BigDecimal descuento;
        private String codigoBarras;
        private String codigoArticulo;
        private BigDecimal importeUnitario;
        private String descripcionArticulo;
    }
}
