/*
 * Selects active products flagged for stock alerts and stamps the database date on those alerted.
 * The stamp lets buscarParaNotificarHoje offer a product at most once per database day. Ids can be
 * stamped one at a time or as a list.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.Produto;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ProdutoRepository  extends JpaRepository<Produto, Long> {

    /**
     * Ignores the last alert date, so it also returns products already stamped today.
     */
    List<Produto> findByNotificarEstoqueWhatsappTrueAndAtivoTrue();

    @Transactional
    @Modifying
    @Query(
            value = "UPDATE produto SET notificado_estoque_whatsapp_data = CURRENT_DATE WHERE id = :id",
            nativeQuery = true
    )
    void atualizarDataNotificadoPorId(Long id);

    @Transactional
    @Modifying
    @Query(
            value = "UPDATE produto SET notificado_estoque_whatsapp_data = CURRENT_DATE WHERE id IN (:ids)",
            nativeQuery = true
    )
    void atualizarDataNotificadoPorIds(List<Long> ids);



    /**
     * A product qualifies if it was never stamped or was stamped before today; once stamped with
     * CURRENT_DATE it drops out until the date changes.
     */
    @Query(
            value =
                    " SELECT * FROM produto " +
                            "   WHERE notificar_estoque_whatsapp = true " +
                            "     AND ativo = true " +
                            "     AND (notificado_estoque_whatsapp_data IS NULL OR notificado_estoque_whatsapp_data < CURRENT_DATE) ",
            nativeQuery = true
    )
    List<Produto> buscarParaNotificarHoje();
}
