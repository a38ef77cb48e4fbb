package com.galrinia.motor.repository;

import com.galrinia.motor.config.db.BancoLocal;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Repository;

/**
 * Registra as solicitações de reenvio recebidas (por tipo, caixa e data) e consulta as
 * recebidas a partir de um instante.
 */
@Repository
@RequiredArgsConstructor
public class ScanntechSolicitacaoRepository {

    private final BancoLocal bancoLocal;

    /** numeroCaixa pode ser nulo; é comparado com IS NOT DISTINCT FROM. */
    public boolean recebidaDesde(String tipo, Integer numeroCaixa, LocalDate data, LocalDateTime desde) {
        if (!bancoLocal.disponivel()) return false;
        Integer total = bancoLocal.jdbc().queryForObject(
                "SELECT COUNT(*) FROM solicitacao_reenvio WHERE tipo = ? AND data = ? " +
                        "AND numero_caixa IS NOT DISTINCT FROM ? AND recebida_em >= ?",
                Integer.class, tipo, Date.valueOf(data), numeroCaixa, Timestamp.valueOf(desde));
        return total != null && total > 0;
    }

    /** Datas com pelo menos uma solicitação de reenvio do tipo informado recebida desde o instante informado. */
    public List<LocalDate> datasSolicitadasDesde(String tipo, LocalDateTime desde) {
        if (!bancoLocal.disponivel()) return Collections.emptyList();
        return bancoLocal.jdbc().queryForList(
                        "SELECT DISTINCT data FROM solicitacao_reenvio WHERE tipo = ? AND recebida_em >= ?",
                        Date.class, tipo, Timestamp.valueOf(desde))
                .stream().map(Date::toLocalDate).collect(Collectors.toList());
    }

    public void registrar(String tipo, Integer numeroCaixa, LocalDate data) {
        if (!bancoLocal.disponivel()) return;
        bancoLocal.jdbc().update(
                "INSERT INTO solicitacao_reenvio (tipo, numero_caixa, data, recebida_em) VALUES (?,?,?,?)",
                tipo, numeroCaixa, Date.valueOf(data), Timestamp.valueOf(LocalDateTime.now()));
    }
}
