/*
 * Read-only view of a sale's audit data, through getters only: register, date, state, total,
 * eligibility, sync and error flags, returned text, send time and payment count.
 */
package com.galrinia.motor.model.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public interface VendaAuditoriaDTO {
  Long getId();
  Integer getCaixa();
  LocalDateTime getDataVenda();
  String getEstado();
  BigDecimal getTotal();
  Boolean getElegivel();
  Boolean getSincronizado();
  Boolean getSincronizadoCancelada();
  Boolean getErro();
  Boolean getErro400();
  Boolean getErroReenvio();
  String getRetorno();
  LocalDateTime getDataEnvio();
  Long getQtdPagamentos();
}
