/*
 * JPA entity for one row of table scanntech_reenvio, whose id comes from a database sequence
 * fetched one value per insert (allocationSize 1). Lombok generates its accessors, equals and
 * hashCode, and converter fills a new row from a ScanntehReenvioDTO.
 */
package com.galrinia.motor.model;

import com.galrinia.motor.integracao.scanntech.dto.ScanntehReenvioDTO;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "scanntech_reenvio")
@Data
public class ScannTechReenvio implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@Id
	@SequenceGenerator(name = "scanntech_reenvio_sequence", sequenceName = "scanntech_reenvio_sequence", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "scanntech_reenvio_sequence")
	@Column(name = "id")
	private Long id;
	@Column(name = "codigo_caixa")
	private Integer codigoCaixa;
	@Column(name = "tipo")
	private String tipo;
	@Column(name = "data_registro")
	private LocalDate dataRegistro;
	@Column(name = "reenviado")
	private boolean reenviado;
	@Column(name = "reenviado_scanntech")
	private boolean reenviadoScanntech;
	@Column(name = "reenviado_scanntech_confirmado_caixa")
	private boolean reenviadoScanntechConfirmadoCaixa;
	
	/**
	 * Copies caixa code, date and type from the DTO and always clears reenviado; the two Scanntech
	 * flags start false only for a "CIERRES_DIARIOS" request with no caixa code, e.g. tipo
	 * "CIERRES_DIARIOS" with codigoCaja 3 sets both true.
	 */
	public void converter(ScanntehReenvioDTO dto) {
		this.codigoCaixa = dto.getCodigoCaja();
		this.dataRegistro = dto.getFecha();
		this.tipo = dto.getTipo();
		this.reenviado = false;
		// The constant is the receiver of equals, so a null tipo does not throw and falls to the
		// else branch.
		if("CIERRES_DIARIOS".equals(dto.getTipo()) && dto.getCodigoCaja() == null) {
			this.reenviadoScanntech = false;
			this.reenviadoScanntechConfirmadoCaixa = false;
		}else {
			this.reenviadoScanntech = true;
			this.reenviadoScanntechConfirmadoCaixa = true;
		}
			
	}

}
