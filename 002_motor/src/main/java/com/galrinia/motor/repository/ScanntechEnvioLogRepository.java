/*
 * Writes and reads the local log of sending attempts in table envio_log through the JdbcTemplate
 * from bancoLocal.jdbc(). Every method first checks bancoLocal.disponivel() and, when it is false,
 * does nothing or returns an empty list or 0, so callers cannot tell "no rows" from "no database".
 * All reads build objects with resumo, which maps the summary columns. COMPLETO adds the
 * json_envio and resposta payloads, while findUltimoPorVenda adds per-sale attempt and failure
 * counts instead. excluirAnterioresA purges entries older than a cutoff.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.config.db.BancoLocal;
import com.galrinia.motor.model.ScanntechEnvioLog;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ScanntechEnvioLogRepository {

    private final BancoLocal bancoLocal;

    /**
     * Column list shared by the two COMPLETO queries; it must keep json_envio and resposta,
     * because COMPLETO reads them by name.
     */
    private static final String COLUNAS =
            "id, data_hora, tipo, id_venda, numero_caixa, numero, data_movimento, " +
            "url, sucesso, status_http, duracao_ms, mensagem, json_envio, resposta";

    /**
     * Full mapping: the summary fields from resumo plus the two text payloads, so it only fits
     * queries that select those columns.
     */
    private static final RowMapper<ScanntechEnvioLog> COMPLETO = (rs, i) -> {
        ScanntechEnvioLog l = resumo(rs);
        l.setJsonEnvio(rs.getString("json_envio"));
        l.setResposta(rs.getString("resposta"));
        return l;
    };

    /**
     * The id column is left out of the insert, so the table supplies it. dataHora must be set,
     * because Timestamp.valueOf throws on null. A null dataMovimento is stored as SQL NULL.
     */
    public void inserir(ScanntechEnvioLog l) {
        if (!bancoLocal.disponivel()) return;
        bancoLocal.jdbc().update(
                "INSERT INTO envio_log (data_hora, tipo, id_venda, numero_caixa, numero, data_movimento, " +
                        "url, sucesso, status_http, duracao_ms, mensagem, json_envio, resposta) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                Timestamp.valueOf(l.getDataHora()), l.getTipo(), l.getIdVenda(), l.getNumeroCaixa(),
                l.getNumero(),
                l.getDataMovimento() != null ? Date.valueOf(l.getDataMovimento()) : null,
                l.getUrl(), l.isSucesso(), l.getStatusHttp(), l.getDuracaoMs(), l.getMensagem(),
                l.getJsonEnvio(), l.getResposta());
    }

    /** Todas as tentativas de uma venda, da mais recente para a mais antiga (com payload). */
    public List<ScanntechEnvioLog> findByVenda(Long idVenda) {
        if (!bancoLocal.disponivel()) return Collections.emptyList();
        // Ordering by id descending puts the highest ids first.
        return bancoLocal.jdbc().query(
                "SELECT " + COLUNAS + " FROM envio_log WHERE id_venda = ? ORDER BY id DESC",
                COMPLETO, idVenda);
    }

    /** Tentativas de fechamento de caixa de um dia (uma por tentativa). */
    public List<ScanntechEnvioLog> findFechamentos(Integer numeroCaixa, LocalDate data) {
        if (!bancoLocal.disponivel()) return Collections.emptyList();
        // Only FECHAMENTO rows for that exact cash register and movement date match. Date.valueOf
        // throws if data is null.
        return bancoLocal.jdbc().query(
                "SELECT " + COLUNAS + " FROM envio_log " +
                        "WHERE tipo = ? AND numero_caixa = ? AND data_movimento = ? ORDER BY id DESC",
                COMPLETO, "FECHAMENTO", numeroCaixa, Date.valueOf(data));
    }

    /** Para cada venda no intervalo, a última tentativa resumida + total de tentativas e de falhas. */
    public List<ScanntechEnvioLog> findUltimoPorVenda(Long idInicial, Long idFinal) {
        if (!bancoLocal.disponivel()) return Collections.emptyList();
        // The subquery groups each id_venda in the inclusive range and takes MAX(id) as the last
        // attempt, COUNT(*) as attempts and non-true sucesso values as failures. Attempts that
        // fail, fail, then succeed give tentativas 3 and falhas 2, and the joined row is the
        // highest id. Rows with a null id_venda never fall in the range. There is no ORDER BY, so
        // the result order is not fixed.
        String sql = "SELECT l.id, l.data_hora, l.tipo, l.id_venda, l.numero_caixa, l.numero, " +
                "l.data_movimento, l.url, l.sucesso, l.status_http, l.duracao_ms, l.mensagem, " +
                "t.tentativas, t.falhas " +
                "FROM envio_log l " +
                "JOIN (SELECT MAX(id) AS ultimo, COUNT(*) AS tentativas, " +
                "SUM(CASE WHEN sucesso THEN 0 ELSE 1 END) AS falhas " +
                "FROM envio_log WHERE id_venda BETWEEN ? AND ? GROUP BY id_venda) t " +
                "ON l.id = t.ultimo";
        // Payload columns are not selected here, so this mapper must not read them.
        return bancoLocal.jdbc().query(sql, (rs, i) -> {
            ScanntechEnvioLog l = resumo(rs);
            l.setTentativas(rs.getInt("tentativas"));
            l.setFalhas(rs.getInt("falhas"));
            return l;
        }, idInicial, idFinal);
    }

    /**
     * Returns the number of rows deleted. The comparison is strict, so a row stamped exactly at
     * limite is kept.
     */
    public int excluirAnterioresA(LocalDateTime limite) {
        if (!bancoLocal.disponivel()) return 0;
        return bancoLocal.jdbc().update("DELETE FROM envio_log WHERE data_hora < ?",
                Timestamp.valueOf(limite));
    }

    /**
     * getObject with a wrapper class keeps SQL NULL as null, where getLong or getInt would yield
     * 0. data_hora must be non-null, and getBoolean turns a NULL sucesso into false.
     */
    private static ScanntechEnvioLog resumo(ResultSet rs) throws SQLException {
        Date dataMovimento = rs.getDate("data_movimento");
        return ScanntechEnvioLog.builder()
                .id(rs.getLong("id"))
                .dataHora(rs.getTimestamp("data_hora").toLocalDateTime())
                .tipo(rs.getString("tipo"))
                .idVenda(rs.getObject("id_venda", Long.class))
                .numeroCaixa(rs.getObject("numero_caixa", Integer.class))
                .numero(rs.getString("numero"))
                .dataMovimento(dataMovimento != null ? dataMovimento.toLocalDate() : null)
                .url(rs.getString("url"))
                .sucesso(rs.getBoolean("sucesso"))
                .statusHttp(rs.getObject("status_http", Integer.class))
                .duracaoMs(rs.getObject("duracao_ms", Long.class))
                .mensagem(rs.getString("mensagem"))
                .build();
    }
}
