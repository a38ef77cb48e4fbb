/*
 * JPA entity for "scanntech_caixa_envio_registro", keeping one row of per-register movement and
 * cancellation counts, totals, a date, the JSON payload and a resend flag. It refers to a register
 * only by the raw idcaixa value, not by a mapped relation.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="scanntech_caixa_envio_registro")
@lombok.Getter
@lombok.Setter
@lombok.EqualsAndHashCode
@lombok.ToString
public class CaixaRegistradoScanntech implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @Id
    @SequenceGenerator(name = "scanntech_caixa_envio_registro_sequence", sequenceName = "scanntech_caixa_envio_registro_sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "scanntech_caixa_envio_registro_sequence")
    @Column(name="id", nullable=false)
    private Long id;
    
    /**
     * A plain Long with no JPA relation, so loading a row never loads the matching Caixa.
     */
    @Column(name="idcaixa")
    private Long idcaixa;
    
    @Column(name="quantidade_movimento")
    private Long quantidade_movimento;
    
    @Column(name="quantidade_cancelamento")
    private Long quantidade_cancelamento;
    
    /**
     * Precision 20 with scale 10 leaves 10 integer digits and 10 decimal places. Both totals start
     * at ZERO, while the quantity counts start null.
     */
    @Column(name="total_movimento", precision = 20, scale = 10)
    private BigDecimal total_movimento=BigDecimal.ZERO;
    
    @Column(name="total_cancelamento", precision = 20, scale = 10)
    private BigDecimal total_cancelamento=BigDecimal.ZERO;
    
    @Column(name="data")
    private LocalDate data;
    
    @Column(name="json")
    private String json;
    
    /**
     * As a primitive, reenviar starts false, so a new record is not marked for resending.
     */
    @Column(name="reenviar")
    private boolean reenviar;
    }
