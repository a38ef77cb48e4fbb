/*
 * Keeps one daily cash-closing record per (numero_caixa, data) in fechamento_diario, plus string
 * settings in a key/value table named controle. Each method returns empty, zero, null or nothing
 * when bancoLocal.disponivel() is false. salvar replaces a whole row through MERGE on its key.
 * marcarPendente changes only the status, message and timestamp, and creates a minimal row if none
 * exists. findPendentesAntesDe and countByStatus read those PENDENTE rows back.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.config.db.BancoLocal;
import com.galrinia.motor.model.ScanntechFechamentoDiario;

import java.sql.Date;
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
public class ScanntechFechamentoDiarioRepository {

    private final BancoLocal bancoLocal;

    /**
     * getInt turns a NULL numero_caixa or tentativas into 0, while the nullable counts and HTTP
     * status use getObject to keep null. The data column must be non-null.
     */
    private static final RowMapper<ScanntechFechamentoDiario> MAPPER = (rs, i) -> {
        Timestamp atualizado = rs.getTimestamp("atualizado_em");
        Timestamp enviado = rs.getTimestamp("enviado_em");
        return ScanntechFechamentoDiario.builder()
                .numeroCaixa(rs.getInt("numero_caixa"))
                .data(rs.getDate("data").toLocalDate())
                .status(rs.getString("status"))
                .quantidade(rs.getObject("quantidade", Integer.class))
                .quantidadeCanceladas(rs.getObject("quantidade_canceladas", Integer.class))
                .total(rs.getBigDecimal("total"))
                .totalCancelado(rs.getBigDecimal("total_cancelado"))
                .tentativas(rs.getInt("tentativas"))
                .statusHttp(rs.getObject("status_http", Integer.class))
                .mensagem(rs.getString("mensagem"))
                .atualizadoEm(atualizado != null ? atualizado.toLocalDateTime() : null)
                .enviadoEm(enviado != null ? enviado.toLocalDateTime() : null)
                .build();
    };

    /**
     * Lets callers check availability themselves, since the other methods hide it behind empty
     * results.
     */
    public boolean disponivel() {
        return bancoLocal.disponivel();
    }

    /**
     * BETWEEN includes both ends, so inicio equal to fim returns that single day, sorted by
     * register.
     */
    public List<ScanntechFechamentoDiario> findEntre(LocalDate inicio, LocalDate fim) {
        if (!bancoLocal.disponivel()) return Collections.emptyList();
        return bancoLocal.jdbc().query(
                "SELECT * FROM fechamento_diario WHERE data BETWEEN ? AND ? ORDER BY data, numero_caixa",
                MAPPER, Date.valueOf(inicio), Date.valueOf(fim));
    }

    /**
     * The comparison is strict. Passing today returns pending closings of earlier days only.
     */
    public List<ScanntechFechamentoDiario> findPendentesAntesDe(LocalDate data) {
        if (!bancoLocal.disponivel()) return Collections.emptyList();
        return bancoLocal.jdbc().query(
                "SELECT * FROM fechamento_diario WHERE status = ? AND data < ? ORDER BY data, numero_caixa",
                MAPPER, "PENDENTE", Date.valueOf(data));
    }

    public long countByStatus(String status) {
        if (!bancoLocal.disponivel()) return 0L;
        Long total = bancoLocal.jdbc().queryForObject(
                "SELECT COUNT(*) FROM fechamento_diario WHERE status = ?", Long.class, status);
        // Guards against a null result, so the method always returns a number.
        return total != null ? total : 0L;
    }

    /**
     * MERGE writes all twelve columns keyed by (numero_caixa, data), so a null field in f
     * overwrites the stored value with NULL. getData must be non-null.
     */
    public void salvar(ScanntechFechamentoDiario f) {
        if (!bancoLocal.disponivel()) return;
        bancoLocal.jdbc().update(
                "MERGE INTO fechamento_diario (numero_caixa, data, status, quantidade, " +
                        "quantidade_canceladas, total, total_cancelado, tentativas, status_http, " +
                        "mensagem, atualizado_em, enviado_em) KEY (numero_caixa, data) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                f.getNumeroCaixa(), Date.valueOf(f.getData()), f.getStatus(), f.getQuantidade(),
                f.getQuantidadeCanceladas(), f.getTotal(), f.getTotalCancelado(), f.getTentativas(),
                f.getStatusHttp(), f.getMensagem(),
                f.getAtualizadoEm() != null ? Timestamp.valueOf(f.getAtualizadoEm()) : null,
                f.getEnviadoEm() != null ? Timestamp.valueOf(f.getEnviadoEm()) : null);
    }

    /**
     * Marca o fechamento do caixa no dia como pendente, criando o registro se ele ainda
     * não existir.
     */
    public void marcarPendente(Integer numeroCaixa, LocalDate data, String motivo) {
        if (!bancoLocal.disponivel()) return;
        // Updating first keeps tentativas, totals and enviado_em of an existing row.
        int alterados = bancoLocal.jdbc().update(
                "UPDATE fechamento_diario SET status = ?, mensagem = ?, atualizado_em = ? " +
                        "WHERE numero_caixa = ? AND data = ?",
                "PENDENTE", motivo, Timestamp.valueOf(LocalDateTime.now()),
                numeroCaixa, Date.valueOf(data));
        // When no row matched, a new one is inserted with tentativas 0 and the other counters left
        // NULL.
        if (alterados == 0) {
            bancoLocal.jdbc().update(
                    "INSERT INTO fechamento_diario (numero_caixa, data, status, tentativas, mensagem, " +
                            "atualizado_em) VALUES (?,?,?,0,?,?)",
                    numeroCaixa, Date.valueOf(data), "PENDENTE", motivo,
                    Timestamp.valueOf(LocalDateTime.now()));
        }
    }

    // ---- chave/valor de controle -----------------

    public String controle(String chave) {
        // queryForList is used instead of queryForObject, so a missing key yields null rather than
        // an EmptyResultDataAccessException.
        if (!bancoLocal.disponivel()) return null;
        List<String> valores = bancoLocal.jdbc()
                .queryForList("SELECT valor FROM controle WHERE chave = ?", String.class, chave);
        return valores.isEmpty() ? null : valores.get(0);
    }

    /**
     * Inserts the key or overwrites its value.
     */
    public void gravarControle(String chave, String valor) {
        if (!bancoLocal.disponivel()) return;
        bancoLocal.jdbc().update(
                "MERGE INTO controle (chave, valor) KEY (chave) VALUES (?, ?)", chave, valor);
    }
}
