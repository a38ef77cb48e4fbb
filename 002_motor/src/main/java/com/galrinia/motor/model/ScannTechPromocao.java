/*
 * JPA entity for one promotion row in scanntech_promocao; Lombok generates accessors, equals,
 * hashCode and toString from every field. Amounts and dates are stored as flat columns, and
 * payment-type restrictions are kept both as flags here and as a cascaded child list of
 * ScannTechPromocaoTipoPagamento rows.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.Data;

@Entity
@Table( name = "scanntech_promocao")
@Data
public class ScannTechPromocao implements Serializable {
    private static final long  serialVersionUID = 1L;

    /**
     * With allocationSize 1, each insert takes exactly one value from the database sequence.
     */
    @Id
    @SequenceGenerator(name = "scanntech_promocao_sequence", sequenceName = "scanntech_promocao_sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "scanntech_promocao_sequence")
    @Column(name = "id")
    private  Long  id;

    @NotFound(action = NotFoundAction.IGNORE)
    @Column(name = "idscanntech")
    private  Long  idscanntech;  //Id no BANCO SCANNTECH

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "titulo")
    private String titulo;

    @Column(name = "tipo")
    private String tipo;

    @Column(name = "autor_descricao")
    private String autor_descricao;

    /**
     * Precision 20 and scale 10 allow ten digits on each side of the decimal point; preco,
     * desconto and paga use the same mapping, and all four start at zero instead of null.
     */
    @Column(name = "quantidade", precision = 20, scale = 10)
    private BigDecimal quantidade = BigDecimal.ZERO;

    @Column(name = "nome")
    private String nome;

    @Column(name = "codigo")
    private String codigo;

    @Column(name = "beneficios")
    private String beneficios;

    @Column(name = "preco", precision = 20, scale = 10)
    private BigDecimal preco = BigDecimal.ZERO;

    @Column(name = "desconto", precision = 20, scale = 10)
    private BigDecimal desconto = BigDecimal.ZERO;

    @Column(name = "paga", precision = 20, scale = 10)
    private BigDecimal paga = BigDecimal.ZERO;

    /**
     * All four date fields take the time the object was built, so a new instance stores that time
     * unless a setter replaces it before saving.
     */
    @Column(name = "vingencia_inicio")
    private LocalDateTime vingencia_inicio= LocalDateTime.now();

    @Column(name = "vingencia_fim")
    private LocalDateTime vingencia_fim= LocalDateTime.now();

    @Column(name = "data_cadastro")
    private LocalDateTime data_cadastro= LocalDateTime.now();

    @Column(name = "data_inativacao")
    private LocalDateTime data_inativacao= LocalDateTime.now();

    @Column(name = "limite_promocacao_por_ticket")
    private Long  limite_promocacao_por_ticket;

    @Column(name = "ativa")
    private boolean ativa;

    @Column(name = "por_pagamento")
    private boolean porPagamento;

    @Column(name = "codigo_tipo_pagamento")
    private int codigo_tipo_pagamento;  //Forma Pagamento

    @Column(name = "tipo_pag_credito")
    private boolean tipo_pag_credito;

    @Column(name = "tipo_pag_debito")
    private boolean tipo_pag_debito;

    /**
     * The child's promocao field owns the foreign key. Persisting, merging or deleting this
     * promotion cascades to the rows, and any row dropped from the list is deleted.
     */
    @OneToMany(mappedBy ="promocao", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    List<ScannTechPromocaoTipoPagamento> pagamentos = new ArrayList<>();

    /**
     * Only appends to the list, with no duplicate check; the caller must also set the child's
     * promocao field for the link to be stored.
     */
    public void adicionarPag(ScannTechPromocaoTipoPagamento tipoPag){
        this.pagamentos.add(tipoPag);
    }
}
