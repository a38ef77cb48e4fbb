/*
 * Maps only id and nome of tipo_pagamento. Any other column of the table is left unmapped, so this
 * entity neither reads nor writes it.
 */
package com.galrinia.motor.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "tipo_pagamento")
@Data
public class TipoPagamento {

    @Id
    @SequenceGenerator(name = "seq_tipo_pagamento", sequenceName = "seq_tipo_pagamento", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tipo_pagamento")
    @Column(name = "id", nullable = false)
    private Long id;

    @Column(name = "nome")
    private String nome;
}
