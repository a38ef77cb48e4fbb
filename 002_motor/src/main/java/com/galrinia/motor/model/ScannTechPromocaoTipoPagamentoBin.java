package com.galrinia.motor.model;

import java.io.Serializable;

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

@Entity
@Table(name = "scanntech_promocao_tipo_pagamento_bin")
@Getter
@Setter
@ToString(exclude = "pagamento")
@EqualsAndHashCode(exclude = "pagamento")
public class ScannTechPromocaoTipoPagamentoBin implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With allocationSize 1, each insert takes its own value from the sequence, so ids follow the
     * sequence one by one.
     */
    @Id
    @SequenceGenerator(name = "scanntech_promocao_tipo_pagamento_bin_sequence", sequenceName = "scanntech_promocao_tipo_pagamento_bin_sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "scanntech_promocao_tipo_pagamento_bin_sequence")
    @Column(name = "id")
    private Long id;

    /**
     * Owning side of the link, stored in the idscanntech_promocao_tipo_pagamento column. The
     * parent is excluded from toString, equals and hashCode, so printing or comparing a BIN never
     * walks into the payment entity.
     */
    @ManyToOne
    @JoinColumn(name = "idscanntech_promocao_tipo_pagamento")
    private ScannTechPromocaoTipoPagamento pagamento;

    @Column(name = "bin")
    private String bin;
}
