/*
 * Read-only interface of getters for one sold item, giving its sale date, register and coupon
 * numbers, product codes and description, quantity and money values, promotion details and an
 * acceptance flag.
 */
package com.galrinia.motor.model.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public interface ItemVendidoDTO {
    LocalDateTime getData();
    Integer getCaixa();
    Long getCupom();
    String getCodigoBarras();
    Long getCodigoInterno();
    String getDescricao();
    BigDecimal getQuantidade();
    BigDecimal getUnitario();
    BigDecimal getDesconto();
    BigDecimal getDescontoScanntech();
    BigDecimal getTotal();
    Boolean getPromocao();
    Long getIdPromocao();
    String getPromocaoTitulo();
    String getPromocaoTipo();
    Boolean getAceito();
}
