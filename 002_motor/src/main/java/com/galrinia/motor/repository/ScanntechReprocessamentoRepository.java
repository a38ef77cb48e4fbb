/*
 * Records reprocessing runs in table reprocessamento and lists the most recent ones. inserir
 * stores one row per run with an optional date range. findUltimos returns up to limite rows,
 * highest id first. Both methods do nothing, or return an empty list, when bancoLocal.disponivel()
 * is false.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.config.db.BancoLocal;
import com.galrinia.motor.model.ScanntechReprocessamento;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ScanntechReprocessamentoRepository {

    private final BancoLocal bancoLocal;

    /**
     * dataHora is required, because Timestamp.valueOf throws on null. dataInicio and dataFim may
     * be null and are stored as SQL NULL.
     */
    public void inserir(ScanntechReprocessamento r) {
        if (!bancoLocal.disponivel()) return;
        bancoLocal.jdbc().update(
                "INSERT INTO reprocessamento (data_hora, modo, data_inicio, data_fim, " +
                        "qtd_vendas, qtd_fechamentos, vendas, usuario, observacao) " +
                        "VALUES (?,?,?,?,?,?,?,?,?)",
                Timestamp.valueOf(r.getDataHora()), r.getModo(),
                r.getDataInicio() != null ? Date.valueOf(r.getDataInicio()) : null,
                r.getDataFim() != null ? Date.valueOf(r.getDataFim()) : null,
                r.getQtdVendas(), r.getQtdFechamentos(), r.getVendas(), r.getUsuario(),
                r.getObservacao());
    }

    public List<ScanntechReprocessamento> findUltimos(int limite) {
        if (!bancoLocal.disponivel()) return Collections.emptyList();
        // limite is bound to LIMIT, so 20 returns at most 20 rows. data_hora is read without a
        // null check, so it must be filled.
        return bancoLocal.jdbc().query(
                "SELECT * FROM reprocessamento ORDER BY id DESC LIMIT ?",
                (rs, i) -> {
                    // Null dates stay null, while getInt turns NULL quantities into 0.
                    Date inicio = rs.getDate("data_inicio");
                    Date fim = rs.getDate("data_fim");
                    return ScanntechReprocessamento.builder()
                            .id(rs.getLong("id"))
                            .dataHora(rs.getTimestamp("data_hora").toLocalDateTime())
                            .modo(rs.getString("modo"))
                            .dataInicio(inicio != null ? inicio.toLocalDate() : null)
                            .dataFim(fim != null ? fim.toLocalDate() : null)
                            .qtdVendas(rs.getInt("qtd_vendas"))
                            .qtdFechamentos(rs.getInt("qtd_fechamentos"))
                            .vendas(rs.getString("vendas"))
                            .usuario(rs.getString("usuario"))
                            .observacao(rs.getString("observacao"))
                            .build();
                }, limite);
    }
}
