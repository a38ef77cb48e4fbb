package com.galrinia.motor.integracao.scanntech.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

/**
 * Resposta das consultas de promoções aceitas da Scanntech.
 */
@Data
public class PromotionResponse {
    /**
     * Accepted promotions returned by the Scanntech query, each with author, validity period,
     * details and the per-ticket limit.
     */
    private List<Promocion> results;

    @Data
    public static class Promocion {
        /**
         * Scanntech's own id for the promotion, as received.
         */
        private Long id;
        private String titulo;
        private String descripcion;
        private String tipo;
        private Autor autor;
        private LocalDateTime vigenciaDesde;
        private LocalDateTime vigenciaHasta;
        private Detalles detalles;
        private Long limitePromocionesPorTicket;
    }

    @Data
    public static class Autor {
        private String descripcion;
    }
}
