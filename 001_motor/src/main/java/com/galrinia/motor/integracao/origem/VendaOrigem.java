/*
 * One POS sale as read from the source database, with its item and payment lists starting empty
 * rather than null, so code that fills or reads them needs no null check.
 */
package com.galrinia.motor.integracao.origem;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/** Venda lida do banco de origem (cabeçalho, itens e pagamentos). */
@Data
public class VendaOrigem {
    private Long id;
    private LocalDateTime dataVenda;
    private String estado;
    private String nomeCliente;
    private BigDecimal total;
    private BigDecimal desconto;
    private List<ItemOrigem> itens = new ArrayList<>();
    private List<PagamentoOrigem> pagamentos = new ArrayList<>();

    public boolean isCancelada() {
        // Ignores case and is null-safe: a null estado counts as not canceled, while "cancelada"
        // counts as canceled.
        return "CANCELADA".equalsIgnoreCase(estado);
    }

    @Data
    public static class ItemOrigem {
        private String codigo;
        private String descricao;
        private String categoria;
        private BigDecimal quantidade;
        private BigDecimal valorUnitario;
        private BigDecimal total;
        private BigDecimal custoUnitario;
        /**
         * An item-level flag kept apart from the sale's estado, so one item can be canceled inside
         * a sale that is not.
         */
        private boolean cancelado;
    }

    @Data
    public static class PagamentoOrigem {
        private String nome;
        private BigDecimal valor;
    }
}
