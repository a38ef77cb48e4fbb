/*
 * Unit tests with no Spring context. One builds a canceled sale by hand and checks the ticket that
 * TicketScanntech.converter produces. The other checks which HTTP statuses
 * TicketUtilsTask.erroTemporario treats as temporary.
 */
package com.galrinia.motor.integracao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.integracao.scanntech.dto.TicketScanntech;
import com.galrinia.motor.model.Venda;
import com.galrinia.motor.model.VendaPagamento;
import com.galrinia.motor.model.VendaProduto;
import com.galrinia.motor.task.scanntech.util.TicketUtilsTask;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Regras do ticket enviado à Scanntech e da classificação dos erros de envio. */
class TicketScanntechTest {

    /**
     * Every payment carries a BIN and last four digits, so the test can show which payment codes
     * keep card data.
     */
    private static VendaPagamento pagamento(Long codigo, String valor, String taxa) {
        VendaPagamento p = new VendaPagamento();
        p.setCodigo(codigo);
        p.setValor(new BigDecimal(valor));
        p.setValorTaxa(new BigDecimal(taxa));
        p.setBin("411111");
        p.setCard_last_four_digits("1234");
        return p;
    }

    @Test
    void cancelamentoSincronizadoVaiComNumeroNegativoETotalLimitadoAosPagamentos() {
        Venda venda = new Venda();
        venda.setId(42L);
        venda.setEstado("CANCELADA");
        // The sale is canceled and already synchronized. This combination is what produces a
        // cancellation ticket with a negative number.
        venda.setSincronizado(true);
        venda.setDataFechamento(LocalDateTime.of(2026, 12, 1, 10, 0));
        venda.setTotal(new BigDecimal("50.00"));
        venda.setDesconto(BigDecimal.ZERO);
        venda.setAcrescimo(BigDecimal.ZERO);
        // This document has 15 characters, one over the 14 accepted, so it is not sent.
        venda.setClienteDocumento("123456789012345");
        VendaProduto item = new VendaProduto();
        item.setCodigoInterno(7L);
        item.setCodigo("7891000315507");
        item.setDescricao("CAFE");
        item.setQuantidade(BigDecimal.ONE);
        item.setPrecoUnidade(new BigDecimal("50"));
        item.setSubtotal(new BigDecimal("50"));
        item.setDescontoItem(BigDecimal.ZERO);
        item.setAcrescimo(BigDecimal.ZERO);
        venda.setItens(List.of(item));
        // Payments of 30.00 with a fee of 1.00 and 15.00 with no fee. Without fees that is 29 + 15
        // = 44, which is below the 50.00 sale total.
        venda.setPagamentos(List.of(pagamento(10L, "30.00", "1.00"), pagamento(99L, "15.00", "0")));

        TicketScanntech ticket = new TicketScanntech();
        ticket.converter(venda);

        assertEquals("-42", ticket.getNumero());
        assertTrue(ticket.isCancelacion());
        assertNull(ticket.getDocumentoCliente(), "documento com mais de 14 caracteres não vai");
        // The ticket total is capped at what was paid net of fees: 44.00 instead of 50.00.
        assertEquals(0, new BigDecimal("44.00").compareTo(ticket.getTotal()), "total limitado à soma paga sem taxa");
        TicketScanntech.Pago credito = ticket.getPagos().get(0);
        assertEquals(10L, credito.getCodigoTipoPago());
        assertEquals("411111", credito.getBin());
        TicketScanntech.Pago outro = ticket.getPagos().get(1);
        // Code 99 is not among the accepted codes and becomes 9. That payment also loses its BIN,
        // which only credit and debit keep.
        assertEquals(9L, outro.getCodigoTipoPago(), "código fora da lista vira 9");
        assertNull(outro.getBin(), "dados de cartão só em crédito e débito");
    }

    @Test
    void soFalhaDeRedeTempoEsgotadoEErroDoServidorSaoTemporarios() {
        // Status 0 (no response), 408 and 5xx responses are temporary. Other 4xx responses, 429
        // included, are not.
        for (int status : new int[]{0, 408, 500, 503}) {
            assertTrue(TicketUtilsTask.erroTemporario(status), String.valueOf(status));
        }
        for (int status : new int[]{400, 401, 404, 409, 429}) {
            assertFalse(TicketUtilsTask.erroTemporario(status), String.valueOf(status));
        }
    }
}
