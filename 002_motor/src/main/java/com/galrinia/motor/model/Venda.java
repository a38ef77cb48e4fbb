/*
 * JPA entity for one sale row in table venda. It holds the joined Caixa, closing time, state,
 * monetary values and customer document, plus flags, timestamps and JSON payloads that track
 * sending the sale and its cancellation to the scanntech service. Items and payments are child
 * rows that own the foreign key through their venda field. The sale cascades persist, merge and
 * remove to them, and removes orphans. The three helper methods derive the display number, the
 * cancelled status and the total without fees from the mapped fields.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates equals, hashCode and toString from every non-static field, including the two
 * lazy child lists, so calling them reads those collections.
 */
@Entity
@Table(name = "venda")
@EqualsAndHashCode
@ToString
public class Venda implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The sequence seq_venda has allocationSize 1, so each insert takes the next database value;
     * id stays null until the entity is persisted.
     */
    @Id
    @SequenceGenerator(name = "seq_venda", sequenceName = "seq_venda", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_venda")
    @Column(name = "id")
    @Getter
    @Setter
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idcaixa")
    @Getter
    @Setter
    private Caixa caixa;

    @Column(name = "dt_venda")
    @Getter
    @Setter
    private LocalDateTime dataFechamento;

    @Column(name = "data_hora_envio_scanntech")
    @Getter
    @Setter
    private LocalDateTime dataHoraEnvioScanntech;

    @Column(name = "data_hora_envio_cancelamento_scanntech")
    @Getter
    @Setter
    private LocalDateTime dataHoraEnvioCancelamentoScanntech;

    @Column(name = "estado_venda")
    @Getter
    @Setter
    private String estado;

    /**
     * Monetary columns keep 20 digits with 5 after the decimal point.
     */
    @Column(name = "valor_desconto", precision = 20, scale = 5)
    @Getter
    @Setter
    private BigDecimal desconto;

    @Column(name = "valor_acrescimento", precision = 20, scale = 5)
    @Getter
    @Setter
    private BigDecimal acrescimo;

    @Column(name = "valor_liquido", precision = 20, scale = 5)
    @Getter
    @Setter
    private BigDecimal total;

    @Column(name = "valor_total_taxa_pagamento", precision = 20, scale = 5)
    @Getter
    @Setter
    private BigDecimal valorTotalTaxaPagamento;

    @Column(name = "cpf_cnpj_cliente")
    @Getter
    @Setter
    private String clienteDocumento;

    @Column(name = "scanntech_promocao")
    @Getter
    @Setter
    private boolean scanntechPromocao;

    @Column(name = "scanntech_promocao_sincronizado")
    @Getter
    @Setter
    private boolean sincronizado;

    @Column(name = "scanntech_promocao_sincronizado_cancelada")
    @Getter
    @Setter
    private boolean sincronizadoCancelada;

    @Column(name = "json_envio_scanntech")
    @Getter
    @Setter
    private String jsonEnvio;

    @Column(name = "json_envio_cancelamento_scanntech")
    @Getter
    @Setter
    private String jsonEnvioCancelamento;

    @Column(name = "erro_envio_scanntech")
    @Getter
    @Setter
    private boolean erroEnvioScanntech;

    @Column(name = "scanntech_erro_reenvio")
    @Getter
    @Setter
    private boolean scanntechErroReenvio;

    @Column(name = "scanntech_erro_400")
    @Getter
    @Setter
    private boolean scanntechErro400;

    @Column(name = "erro_envio_scanntech_retorno")
    @Getter
    @Setter
    private String erroEnvioScanntechRetorno;

    /**
     * Removing an element from this list deletes its row on flush because orphanRemoval is set;
     * the list starts empty so new sales can add items directly.
     */
    @NotFound(action = NotFoundAction.IGNORE)
    @OneToMany(mappedBy = "venda", cascade = {
            CascadeType.PERSIST,
            CascadeType.MERGE,
            CascadeType.REMOVE
    }, orphanRemoval = true, fetch = FetchType.LAZY)
    @Getter
    @Setter
    private List<VendaProduto> itens = new ArrayList<>();

    @NotFound(action = NotFoundAction.IGNORE)
    @OneToMany(mappedBy = "venda", cascade = {
            CascadeType.PERSIST,
            CascadeType.MERGE,
            CascadeType.REMOVE
    }, orphanRemoval = true, fetch = FetchType.LAZY)
    @Getter
    @Setter
    private List<VendaPagamento> pagamentos = new ArrayList<>();

    /**
     * Shortcut that always applies the state check.
     */
    public String numero() {
        return numero(true);
    }

    // A synchronized cancelled sale is shown with a negative number
    public String numero(boolean validarEstado) {
        // With the check on, id 42, estado "CANCELADA" and sincronizado true give "-42"; any other
        // state or an unsynchronized sale gives "42", and with the check off the result is always
        // plain. A null id yields "null".
        return validarEstado
                ? "CANCELADA".equals(estado) && sincronizado ? "-" + id : String.valueOf(id)
                : String.valueOf(id);
    }

    /**
     * Same condition that makes numero negative; putting the constant first keeps a null estado
     * from throwing.
     */
    public boolean cancelada() {
        return "CANCELADA".equals(estado) && sincronizado;
    }

    /**
     * A null fee counts as zero, so total 100.00 with fee 2.50 gives 97.50; total itself must be
     * non-null.
     */
    public BigDecimal totalSemTaxa() {
        return total.subtract(Optional.ofNullable(valorTotalTaxaPagamento).orElse(BigDecimal.ZERO));
    }
}
