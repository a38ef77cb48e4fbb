/*
 * Flattens a Scanntech promotion response into one ScannTechPromocao record per article barcode,
 * copying the promotion-level fields onto every record. Results whose type is outside
 * TIPOS_SUPORTADOS produce no records, and neither do results that lack detalles or condiciones;
 * every null list along the way counts as empty. Payment conditions are attached to each article
 * record as its own ScannTechPromocaoTipoPagamento objects, and the record's aggregate payment
 * code and credit/debit flags are derived from them. For example, a promotion with two items of
 * three articles each and two payment forms yields six records, each holding two payment entries.
 */
package com.galrinia.motor.conversor;

import com.galrinia.motor.integracao.scanntech.dto.FormaPago;
import com.galrinia.motor.integracao.scanntech.dto.PromotionResponse;
import com.galrinia.motor.model.ScannTechPromocao;
import com.galrinia.motor.model.ScannTechPromocaoTipoPagamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromocaoConversor {
    private static final Logger log = LoggerFactory.getLogger(PromocaoConversor.class);
    /**
     * Exact, case-sensitive matches against the result's tipo decide which promotions are
     * converted; a null tipo is never contained, so it is dropped with a log line.
     */
    private static final List<String> TIPOS_SUPORTADOS = Arrays.asList("LLEVA_PAGA", "PRECIO_FIJO", "DESCUENTO_VARIABLE");

    /**
     * Builds a new list on each call and returns it empty when the response has no results; the
     * response itself must not be null.
     */
    public static List<ScannTechPromocao> promocoes(PromotionResponse response) {
        log.info("Convertendo promoções recebidas da Scanntech.");
        final List<ScannTechPromocao> registros = new ArrayList<>();
        Optional.ofNullable(response.getResults()).orElse(Collections.emptyList()).forEach(r -> {
            if (!TIPOS_SUPORTADOS.contains(r.getTipo())) {
                log.info("Promoção {} ({}) descartada: tipo {} não suportado", r.getId(), r.getTitulo(), r.getTipo());
                // Returning here exits only this lambda call, so conversion moves on to the next
                // result.
                return;
            }
            if (r.getDetalles() == null || r.getDetalles().getCondiciones() == null) {
                return;
            }
            // Read once per result, so every article record of this promotion uses the same list
            // of payment forms.
            final List<FormaPago> formasPago = Optional.ofNullable(r.getDetalles().getCondiciones().getFormasPago())
                    .orElse(Collections.emptyList());
            Optional.ofNullable(r.getDetalles().getCondiciones().getItems()).orElse(Collections.emptyList()).forEach(i -> {
                Optional.ofNullable(i.getArticulos()).orElse(Collections.emptyList()).forEach(reg -> {
                    ScannTechPromocao promocao = new ScannTechPromocao();
                    promocao.setIdscanntech(r.getId());
                    promocao.setTitulo(r.getTitulo());
                    promocao.setDescricao(r.getDescripcion());
                    promocao.setTipo(r.getTipo());
                    if (r.getAutor() != null) {
                        promocao.setAutor_descricao(r.getAutor().getDescripcion());
                    }
                    promocao.setVingencia_inicio(r.getVigenciaDesde());
                    promocao.setVingencia_fim(r.getVigenciaHasta());
                    // A missing price, discount or paga becomes zero and a missing ticket limit
                    // becomes 0, so these numeric fields are never left null.
                    promocao.setPreco(Optional.ofNullable(r.getDetalles().getPrecio()).orElse(BigDecimal.ZERO));
                    promocao.setDesconto(Optional.ofNullable(r.getDetalles().getDescuento()).orElse(BigDecimal.ZERO));
                    promocao.setPaga(Optional.ofNullable(r.getDetalles().getPaga()).orElse(BigDecimal.ZERO));
                    promocao.setLimite_promocacao_por_ticket(Optional.ofNullable(r.getLimitePromocionesPorTicket()).orElse(0L));
                    promocao.setCodigo(reg.getCodigoBarras());
                    promocao.setNome(reg.getNombre());
                    // Quantity comes from the item, not the article, so all articles within one
                    // item share it.
                    promocao.setQuantidade(Optional.ofNullable(i.getCantidad()).orElse(BigDecimal.ZERO));
                    promocao.setAtiva(true);
                    // The record is flagged as payment-bound whenever at least one payment form
                    // exists, before any entries are added.
                    promocao.setPorPagamento(!formasPago.isEmpty());

                    formasPago.forEach(p -> {
                        // Payment code 10 sets the credit flag and 13 sets the debit flag; any
                        // other code sets neither.
                        boolean credito = 10 == p.getCodigoTipoPago();
                        boolean debito = 13 == p.getCodigoTipoPago();
                        ScannTechPromocaoTipoPagamento tipoPag = new ScannTechPromocaoTipoPagamento();
                        tipoPag.setPromocao(promocao);
                        tipoPag.setCodigoTipoPago(p.getCodigoTipoPago());
                        tipoPag.setDescricao(p.getDescripcion());
                        // Each bin goes through adicionarBin; a null bin list adds nothing.
                        Optional.ofNullable(p.getBines()).orElse(Collections.emptyList()).forEach(tipoPag::adicionarBin);
                        tipoPag.setTipo_pag_debito(debito);
                        tipoPag.setTipo_pag_credito(credito);

                        promocao.adicionarPag(tipoPag);
                        // Only a stored code of 0 is replaced, so once a nonzero code is stored,
                        // later payment forms leave it unchanged.
                        if (promocao.getCodigo_tipo_pagamento() == 0) {
                            promocao.setCodigo_tipo_pagamento(p.getCodigoTipoPago());
                        }
                        // The flags are OR-accumulated, so the record ends up credit or debit if
                        // any of its payment forms was.
                        promocao.setTipo_pag_credito(promocao.isTipo_pag_credito() || credito);
                        promocao.setTipo_pag_debito(promocao.isTipo_pag_debito() || debito);
                    });
                    registros.add(promocao);
                });
            });
        });
        return registros;
    }
}
