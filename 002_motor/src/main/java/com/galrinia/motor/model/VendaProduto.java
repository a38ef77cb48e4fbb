/*
 * Maps one sold item to a row of venda_produto, linked to its Venda through idvenda, with
 * quantities and amounts kept to five decimals. Besides the Lombok accessors, it gives derived
 * values: the internal product code as text, a barcode chosen by checking codigo as a GTIN, and
 * the processed subtotal rounded to two places.
 */
package com.galrinia.motor.model;

import com.galrinia.motor.componente.util.CampoUtil;
import com.galrinia.motor.util.GTINUtil;

import java.io.Serializable;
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

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "venda_produto")
@lombok.Data
@lombok.ToString(exclude = "venda")
@lombok.EqualsAndHashCode(exclude = "venda")
public class VendaProduto implements Serializable {

	@Id
	@SequenceGenerator(name = "seq_venda_produto", sequenceName = "seq_venda_produto", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_venda_produto")
	@Column(name = "id")
	private Long id;

	// Campo codigo interno do produto
	@Column(name = "idproduto")
	private Long codigoInterno;

	@ManyToOne
	@JoinColumn(name = "idvenda")
	private Venda venda;
	
	@Column(name = "codigo")
	private String codigo;

	@Column(name = "descricao")
	private String descricao;

	@Column(name = "quantidade", precision = 20, scale = 5)
	private BigDecimal quantidade;

	@Column(name = "preco_unidade", precision = 20, scale = 5)
	private BigDecimal precoUnidade;

	@Column(name = "valor_acrescimo", precision = 20, scale = 5)
	private BigDecimal acrescimo;

	@Column(name = "scanntech_promocao_desconto", precision = 20, scale = 5)
	private BigDecimal desconto;

	/**
	 * This column is narrower than the other amounts, allowing at most five digits before the five
	 * decimals.
	 */
	@Column(name = "valor_desconto", precision = 10, scale = 5)
	private BigDecimal descontoItem;

	@Column(name = "valor_total_processado", precision = 20, scale = 5)
	private BigDecimal subtotal;

	public String cinterno() {
		// A null codigoInterno becomes the text "null" here.
		return String.valueOf(codigoInterno);
	}

	public String ean13() {
		if (StringUtils.isBlank(codigo))
			return "";

		String EAN = StringUtils.length(codigo) > 8 ? GTINUtil.validaGTIN13(codigo) : GTINUtil.validaGTIN8(codigo);

		// Evitando EAN inválido -> Retornando qualquer outro campo
		if ("SEM GTIN".equals(EAN) && StringUtils.length(codigo) > 13)
			EAN = codigo;

		// Returns the raw codigo, not the checked value, when it passes the check, and also when
		// it is longer than 13 characters because EAN was replaced above. Otherwise the internal
		// product code is returned, as for an 8-character code that fails the GTIN-8 check.
		return ("SEM GTIN".equals(EAN)) ? String.valueOf(codigoInterno) : codigo;
	}

	public BigDecimal valor() {
		// Callers get the subtotal rounded to two places by CampoUtil, while the stored subtotal
		// keeps five decimals.
		return CampoUtil.duasCasasScanntechHALF_DOWN(subtotal);
	}

}
