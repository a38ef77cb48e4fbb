/*
 * JPA entity for one cash register session in table caixa: who owns it, when it opened and closed,
 * whether it is open, its money totals, and whether WhatsApp notices for opening and closing went
 * out. Lombok @Data generates getters, setters, equals, hashCode and toString over every field.
 * The two lists are transient, so they are never read from or written to the row.
 */
package com.galrinia.motor.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Entity
@Table(name = "caixa")
@Data
public class Caixa {

    /**
     * allocationSize = 1 makes each insert take its id straight from seq_caixa, with no block of
     * ids reserved in memory.
     */
    @Id
    @SequenceGenerator(name = "seq_caixa", sequenceName = "seq_caixa", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_caixa")
    @Column(name = "id", nullable = false)
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idusuario")
    @JsonBackReference
    private Usuario usuario;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "dt_abertura")
    private LocalDateTime dataAbertura;

    @Column(name = "dt_fechamento")
    private LocalDateTime dataFechamento;

    /**
     * The column is named status but holds a boolean, where true means the register is open.
     */
    @Column(name = "status")
    private boolean aberto;

    /**
     * Column valor_total_liquido is exposed under the shorter field name valor; like every money
     * column here it keeps two decimal places.
     */
    @Column(name = "valor_total_liquido", precision = 19, scale = 2)
    private BigDecimal valor;

    @Column(name = "valor_abertura", precision = 19, scale = 2)
    private BigDecimal valorAbertura;

    @Column(name = "valor_fechamento", precision = 19, scale = 2)
    private BigDecimal valorFechamento;

    @Column(name = "valor_total_vendas", precision = 19, scale = 2)
    private BigDecimal valorTotalVendas;

    @Column(name = "valor_total_suprimentos", precision = 19, scale = 2)
    private BigDecimal valorTotalSuprimentos;

    @Column(name = "valor_total_sangrias", precision = 19, scale = 2)
    private BigDecimal valorTotalSangrias;

    /**
     * Flag persistente que indica se a notificação de abertura já foi
     * enviada por WhatsApp.
     */
    @Column(name = "notificado_abertura_whatsapp")
    private boolean notificadoAberturaWhatsapp;

    /**
     * Mesmo padrão pro fechamento.
     */
    @Column(name = "notificado_fechamento_whatsapp")
    private boolean notificadoFechamentoWhatsapp;

    /**
     * Not mapped to any column, so it is null after a load until code sets it.
     */
    @Transient
    private List<VendaPagamento> pagamentos;

    @Transient
    private List<CaixaContaReceber> recebimentos;
}
