/*
 * JPA entity for the table "caixa", holding a register's number, opening and closing times, an
 * open flag and the state of its data sent to Scanntech. Lombok generates the accessors, plus
 * equals, hashCode and toString over every field, id included.
 */
package com.galrinia.motor.model;

import java.io.Serializable;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name="caixa")
@lombok.Getter
@lombok.Setter
@lombok.EqualsAndHashCode
@lombok.ToString
public class Caixa implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * With allocationSize 1, each insert takes its id straight from seq_caixa, so ids follow the
     * database sequence with no block reserved in memory.
     */
    @Id
    @SequenceGenerator(name = "seq_caixa", sequenceName = "seq_caixa", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_caixa")
    @Column(name="id", nullable=false)
    private Long id;
    
    @Column(name="numero")
    private Integer numero;
    
    @Column(name="dt_abertura")
    private LocalDateTime dataAbertura;
    
    @Column(name="dt_fechamento")
    private LocalDateTime dataFechamento;
    
    /**
     * The open flag is stored in the column "status". As a primitive it starts false, so a new
     * instance counts as closed until set.
     */
    @Column(name = "status")
    private boolean aberto; 
    
    @Column(name = "scanntech_promocao_sincronizado")
    private boolean sincronizado;
    
    @Column(name = "json_envio_scanntech")
    private String jsonEnvio;
    
    @Column(name = "data_hora_envio_scanntech")
    private LocalDateTime dataHoraEnvioScanntech;
    /**
     * The Scanntech flags are primitives and can never be null in Java, so each starts false.
     */
    @Column(name = "erro_envio_scanntech")
    private boolean erroEnvioScanntech;
    @Column(name = "erro_envio_scanntech_retorno")
    private String erroEnvioScanntechRetorno;
    @Column(name = "scanntech_erro_400")
    private boolean scanntechErro400;
}
