/*
 * Maps one payment of a sale to a row of venda_pagamento, tied to its Venda through the idvenda
 * column, with ids drawn one at a time from seq_venda_pagamento. Lombok builds accessors, equals,
 * hashCode and toString from the row's own fields, leaving the parent sale out. total() works out
 * the net amount from the gross value and the fee.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "venda_pagamento")
@lombok.Data
@lombok.ToString(exclude = "venda")
@lombok.EqualsAndHashCode(exclude = "venda")
public class VendaPagamento implements Serializable {

	@Id
	@SequenceGenerator(name = "seq_venda_pagamento", sequenceName = "seq_venda_pagamento", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_venda_pagamento")
	@Column(name = "id")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "idvenda")
	private Venda venda;

	@Column(name = "scanntech_idpagamento")
	private Long codigo;

	@Column(name = "valor", precision = 20, scale = 5)
	private BigDecimal valor;

	@Column(name = "valor_taxa", precision = 20, scale = 5)
	private BigDecimal valorTaxa;

	@Column(name = "card_bin")
	private String bin;

	@Column(name = "codigo_autorizacao_cartao")
	private String nsu;

	@Column(name = "card_first_six_digits")
	private String card_first_six_digits;

	@Column(name = "card_last_four_digits")
	private String card_last_four_digits;
	
	
	public BigDecimal total() {
		// Net amount is valor less valorTaxa, with a missing fee counted as zero: 100.00 with a
		// 2.50 fee gives 97.50. valor itself must be set.
		return valor.subtract(Optional.ofNullable(valorTaxa).orElse(BigDecimal.ZERO));
	}

}
