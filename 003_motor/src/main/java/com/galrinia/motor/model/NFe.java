/*
 * JPA entity for the nfe table; Lombok @Data generates getters, setters, equals, hashCode and
 * toString from every field. A new instance starts in state PENDENTE with a value of 0.00, a
 * registration timestamp and all three WhatsApp notification flags false.
 */
package com.galrinia.motor.model;

import com.galrinia.motor.enumerador.EstadoNFe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "nfe")
public class NFe {

    /**
     * With allocationSize 1, each insert takes exactly one value from seq_nfe, so ids follow the
     * database sequence with no cached block.
     */
    @Id
    @SequenceGenerator(name = "seq_nfe", sequenceName = "seq_nfe", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_nfe")
    private Long id;

    @Column(name = "nnf")
    private Integer nnf;

    @Column(name = "serie")
    private Integer serie;

    @Column(name = "chave")
    private String chave;
    
    @Column(name = "emit_xnome")
    private String emitXnome;
    @Column(name = "emit_xfant")
    private String emitXfant;
    @Column(name = "emit_cnpj")
    private String emitCnpj;
    @Column(name = "emit_cpf")
    private String emitCpf;

    @Column(name = "dest_cnpj")
    private String destCnpj;
    @Column(name = "dest_cpf")
    private String destCpf;
    
    /**
     * The constant's name is stored, so renaming an EstadoNFe constant leaves saved rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "estado")
    private EstadoNFe estado = EstadoNFe.PENDENTE;

    /**
     * Column icms_total_vnf; the default is zero at scale 2, which reads as 0.00.
     */
    @Column(name = "icms_total_vnf")
    private BigDecimal valor = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_DOWN);

    /**
     * Set by LocalDateTime.now() when the object is constructed, not when the row is inserted.
     */
    @Column(name = "data_cadastro")
    private LocalDateTime dataCadastro = LocalDateTime.now();

    @Column(name = "notificado_pendente_whatsapp")
    private boolean notificadoPendenteWhatsapp;

    @Column(name = "notificado_cancelada_whatsapp")
    private boolean notificadoCanceladaWhatsapp;

    @Column(name = "notificado_inutilizada_whatsapp")
    private boolean notificadoInutilizadaWhatsapp;
}
