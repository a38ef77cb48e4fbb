/*
 * JPA entity for one payment-type restriction of a promotion, linked many-to-one to
 * ScannTechPromocao through column idscanntech_promocao and owning a cascaded list of bin rows.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table( name = "scanntech_promocao_tipo_pagamento")
@Data
@ToString(exclude = "promocao")
@EqualsAndHashCode(exclude = "promocao")
public class ScannTechPromocaoTipoPagamento implements Serializable {
    private static final long  serialVersionUID = 1L;


    @Id
    @SequenceGenerator(name = "scanntech_promocao_tipo_pagamento_sequence", sequenceName = "scanntech_promocao_tipo_pagamento_sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "scanntech_promocao_tipo_pagamento_sequence")
    @Column(name = "id")
    private Long id;

    /**
     * This side holds the foreign key, so the link is saved only when promocao is set here.
     */
    @ManyToOne
    @JoinColumn(name="idscanntech_promocao")
    private ScannTechPromocao promocao;

    @Column(name = "codigo_tipo_pago")
    private int codigoTipoPago;

    @Column(name = "descricao")
    private String descricao;

    @Column(name = "tipo_pag_credito")
    private boolean tipo_pag_credito;

    @Column(name = "tipo_pag_debito")
    private boolean tipo_pag_debito;

    @OneToMany(mappedBy ="pagamento", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    List<ScannTechPromocaoTipoPagamentoBin> bins = new ArrayList<>();

    /**
     * Sets the back-reference before adding, so the bin row's foreign key is written when it is
     * cascaded; adding the same bin string twice gives two rows.
     */
    public void adicionarBin(String bin){
        ScannTechPromocaoTipoPagamentoBin promocaoTipoPagamentoBin = new ScannTechPromocaoTipoPagamentoBin();
        promocaoTipoPagamentoBin.setPagamento(this);
        promocaoTipoPagamentoBin.setBin(bin);
        this.bins.add(promocaoTipoPagamentoBin);
    }
}
