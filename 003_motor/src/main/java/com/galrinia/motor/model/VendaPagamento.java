/*
 * JPA entity for one payment entry of a sale, stored in venda_pagamento, linked to its Venda
 * through idvenda and to a TipoPagamento, with the paid value, fee and amount received. Lombok
 * generates accessors, and equals, hashCode and toString skip venda so they never walk into the
 * parent sale.
 */
package com.galrinia.motor.model;

import com.fasterxml.jackson.annotation.JsonBackReference;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(exclude = "venda")
@ToString(exclude = "venda")
@Entity
@Table(name = "venda_pagamento")
public class VendaPagamento {

    /**
     * allocationSize 1 makes every insert fetch one value from seq_venda_pagamento, with no block
     * of ids held in memory.
     */
    @Id
    @SequenceGenerator(name = "seq_venda_pagamento", sequenceName = "seq_venda_pagamento", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_venda_pagamento")
    @Column(name = "id")
    private Long id;

    /**
     * Jackson leaves this back reference out when serializing.
     */
    @ManyToOne
    @JoinColumn(name = "idvenda")
    @JsonBackReference
    private Venda venda;

    @ManyToOne
    @JoinColumn(name = "idtipo_pagamento")
    private TipoPagamento tipoPagamento;

    /**
     * Starting at zero lets a new instance meet nullable = false without a setter call; taxa and
     * recebido do the same.
     */
    @Column(name = "valor", nullable = false, precision = 20, scale = 5)
    private BigDecimal valor = BigDecimal.ZERO;

    @Column(name = "valor_taxa", nullable = false, precision = 20, scale = 5)
    private BigDecimal taxa = BigDecimal.ZERO;

    @Column(name = "valor_pago_integral", nullable = false, precision = 20, scale = 5)
    private BigDecimal recebido = BigDecimal.ZERO;

}
