/*
 * Feeds a Scanntech promotions JSON body through ScanntechDecoder, the same decoder the client
 * uses, and then through PromocaoConversor. It checks how one promotion is split into local
 * ScannTechPromocao rows and how its fields are mapped.
 */
package com.galrinia.motor.conversor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.integracao.scanntech.decoder.ScanntechDecoder;
import com.galrinia.motor.integracao.scanntech.dto.PromotionResponse;
import com.galrinia.motor.model.ScannTechPromocao;

import feign.Request;
import feign.Response;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class PromocaoConversorTest {

    /**
     * Promotion 7 ("pay 2, take 3") has two articles and one payment form with code 10 and two
     * BINs. Its two validity dates use different text shapes. Promotion 8 is of type REGALO with
     * no items.
     */
    static final String PROMOCOES = "{\"results\":["
            + "{\"id\":7,\"titulo\":\"Leve 3 pague 2\",\"descripcion\":\"Refri\",\"tipo\":\"LLEVA_PAGA\","
            + "\"autor\":{\"descripcion\":\"Fornecedor\"},\"vigenciaDesde\":\"2026-12-01T00:00:00.000-0300\","
            + "\"vigenciaHasta\":\"2026-12-31 23:59\",\"limitePromocionesPorTicket\":2,"
            + "\"detalles\":{\"paga\":2,\"condiciones\":{\"items\":[{\"cantidad\":3,\"articulos\":["
            + "{\"nombre\":\"Refri 2L\",\"codigoBarras\":\"7891000000001\"},{\"nombre\":\"Refri 1L\",\"codigoBarras\":\"7891000000002\"}]}],"
            + "\"formasPago\":[{\"codigoTipoPago\":10,\"descripcion\":\"Crédito\",\"bines\":[\"123456\",\"654321\"]}]}}},"
            + "{\"id\":8,\"titulo\":\"Brinde\",\"tipo\":\"REGALO\",\"detalles\":{\"condiciones\":{\"items\":[]}}}]}";

    /**
     * Builds a Feign 200 response holding the JSON and decodes it directly, so no HTTP server is
     * needed.
     */
    static PromotionResponse decodificar(String json) throws Exception {
        Request request = Request.create(Request.HttpMethod.GET, "http://scanntech/promociones",
                Collections.emptyMap(), null, StandardCharsets.UTF_8, null);
        Response response = Response.builder().status(200).reason("OK").request(request)
                .headers(Collections.emptyMap()).body(json, StandardCharsets.UTF_8).build();
        return (PromotionResponse) new ScanntechDecoder().decode(response, PromotionResponse.class);
    }

    @Test
    void promocaoDaScanntechViraUmRegistroPorArtigoComFormasDePagamento() throws Exception {
        List<ScannTechPromocao> promocoes = PromocaoConversor.promocoes(decodificar(PROMOCOES));

        // REGALO is discarded. Promotion 7 becomes one row per article, so 1 × 2 = 2 rows.
        assertEquals(2, promocoes.size(), "tipo REGALO é descartado, cada artigo vira uma promoção");
        ScannTechPromocao p = promocoes.get(0);
        assertEquals(7L, p.getIdscanntech());
        assertEquals("7891000000001", p.getCodigo());
        assertEquals("Fornecedor", p.getAutor_descricao());
        // Both validity shapes, one with milliseconds and offset and one with a space and no
        // seconds, decode to the same local date and time.
        assertEquals(LocalDateTime.of(2026, 12, 1, 0, 0), p.getVingencia_inicio());
        assertEquals(LocalDateTime.of(2026, 12, 31, 23, 59), p.getVingencia_fim());
        // Quantity comes from cantidad (3) and paga from detalles (2). compareTo is used so the
        // scale of the BigDecimal does not matter.
        assertEquals(0, new BigDecimal("3").compareTo(p.getQuantidade()));
        assertEquals(0, new BigDecimal("2").compareTo(p.getPaga()));
        assertEquals(2L, p.getLimite_promocacao_por_ticket());
        // Having formasPago marks the row as payment-bound. Code 10 is flagged as credit, and the
        // payment keeps both BINs.
        assertTrue(p.isPorPagamento());
        assertTrue(p.isTipo_pag_credito());
        assertEquals(10, p.getCodigo_tipo_pagamento());
        assertEquals(2, p.getPagamentos().get(0).getBins().size());
    }
}
