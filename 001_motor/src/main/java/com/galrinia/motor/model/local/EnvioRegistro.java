package com.galrinia.motor.model.local;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Registra o que o Motor considera JA ENVIADO, para nao reenviar no ciclo seguinte.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@Table(name = "envio_registro",
      uniqueConstraints = @UniqueConstraint(name = "uk_envio_tipo_ref_estado", columnNames = {
            "tipo", "ref_id", "estado"}))
public class EnvioRegistro {

   @Id
   @GeneratedValue(strategy = GenerationType.IDENTITY)
   private Long id;

   /** VENDA ou FISCAL. */
   @Column(name = "tipo", length = 30, nullable = false)
   private String tipo;

   /** Id_Venda do ERP. */
   @Column(name = "ref_id", nullable = false)
   private Long refId;

   /** Status com que o item foi enviado. */
   @Column(name = "estado", length = 30, nullable = false)
   private String estado;

   @Column(name = "dt_envio")
   private LocalDateTime dtEnvio;
}
