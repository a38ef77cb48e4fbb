/*
 * Finds service orders in a given state that have not been notified yet, reading them from one of
 * two database layouts and mapping each row into an OsInfo. A probe query, run at startup and
 * again on a later search if the database was unreachable, decides whether order fields sit inline
 * in the venda table or in a separate ordem_servico table. That flag then picks the query, the row
 * mapping and the list of valid states. Candidates are filtered against the local notification
 * registry by a reference id that prefers the order id and falls back to the sale id, the same key
 * marcarComoNotificadas writes, so marked orders drop out of later searches.
 */
package com.galrinia.motor.integracao.os;

import com.galrinia.motor.service.local.NotificacaoRegistroService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.BadSqlGrammarException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class OsService {

    private static final Logger log = LoggerFactory.getLogger(OsService.class);

    /**
     * Built over the named data source in the constructor; every order query here runs through it.
     */
    private JdbcTemplate jdbc;
    /**
     * Defaults to false, so until a detection succeeds the Pratico query and state list are used.
     */
    private boolean modoEgestor;
    /**
     * Stays false only when the probe fails for a reason other than a grammar error;
     * buscarNaoNotificadas checks it to retry detection.
     */
    private boolean esquemaDetectado;

    @Autowired
    private NotificacaoRegistroService notificacaoService;

    @Autowired
    public OsService(@Qualifier("egestorDataSource") DataSource ds) {
        this.jdbc = new JdbcTemplate(ds);
    }

    @PostConstruct
    public void detectarEsquema() {
        // Estrategia: tentar ler coluna "os_numero" da tabela venda.
        // Banco Pratico: venda tem campos inline (os_numero, os_estado, etc.)
        // Banco eGestor: venda NAO tem esses campos; usa tabela separada ordem_servico
        try {
            // WHERE 1=0 returns no rows, so the query only checks that the column exists, and a
            // grammar error is read as its absence.
            jdbc.execute("SELECT os_numero FROM venda WHERE 1=0");
            modoEgestor = false;
            esquemaDetectado = true;
            log.info("Modo banco OS: PRATICO (campos inline na tabela venda)");
        } catch (BadSqlGrammarException e) {
            modoEgestor = true;
            esquemaDetectado = true;
            log.info("Modo banco OS: EGESTOR (tabela ordem_servico separada)");
        } catch (Exception e) {
            // Banco fora do ar: o esquema é detectado de novo na próxima busca.
            log.warn("Modo banco OS não detectado: {}", e.getMessage());
        }
    }

    public boolean isModoEgestor() {
        return modoEgestor;
    }

    /** Lista de estados validos de OS conforme o sistema configurado */
    public List<String> getEstadosOS() {
        // Each layout stores its own state values; the string given to buscarNaoNotificadas is
        // compared verbatim with os.estado or v.os_estado.
        if (modoEgestor) {
            return Arrays.asList("PENDENTE", "FINALIZADA", "VENCIDA", "CANCELADA");
        }
        return Arrays.asList("CRIADA", "ORCAMENTO", "APROVADA", "CONCLUIDA", "CANCELADA");
    }

    /**
     * Busca OS no estado informado, criadas a partir de dataMinima, ainda nao notificadas (no maximo 50).
     */
    public List<OsInfo> buscarNaoNotificadas(String estado, LocalDateTime dataMinima) {
        try {
            // Detection is retried lazily here; if it fails again, modoEgestor stays false and the
            // Pratico query runs.
            if (!esquemaDetectado) detectarEsquema();
            List<OsInfo> candidatas = modoEgestor
                ? buscarEgestor(estado, dataMinima)
                : buscarPratico(estado, dataMinima);

            // Coletar IDs candidatos para consultar os ja notificados em uma unica chamada
            List<Long> refIdsCandidatas = candidatas.stream()
                    .map(os -> os.getOsId() != null ? os.getOsId() : os.getVendaId())
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // One registry lookup covers all candidates instead of one per row. The key is the
            // "OS" type, the requested state and the reference id, so an order notified in one
            // state can still come back when it reaches another state.
            Set<Long> jaNotificados = notificacaoService.buscarJaNotificados("OS", estado, refIdsCandidatas);
            // Rows with no reference id are dropped. The cap of 50 applies after filtering: 80
            // candidates with 40 already notified yield 40, while 120 with 10 notified yield the
            // first 50 of the remaining 110 in id order.
            return candidatas.stream().filter(os -> {
                Long refId = os.getOsId() != null ? os.getOsId() : os.getVendaId();
                return refId != null && !jaNotificados.contains(refId);
            }).limit(50).collect(Collectors.toList());
        } catch (Exception e) {
            log.error("Erro ao buscar OS nao notificadas (estado={}, modoEgestor={}): {}",
                estado, modoEgestor, e.getMessage());
            // Any failure, whether in the query, the mapping or the registry lookup, gives an
            // empty list, so the caller simply finds nothing this round.
            return Collections.emptyList();
        }
    }

    // --- Modo Pratico: campos inline em venda ---
    private List<OsInfo> buscarPratico(String estado, LocalDateTime dataMinima) {
        // In this layout only sales flagged ordem_de_servico count as orders, the sale id is the
        // only id, and the sale date is the lower bound.
        String sql = "SELECT v.id, v.os_numero, v.os_estado, v.os_cliente, " +
            "v.nome_cliente, v.os_cliente_telefone, v.os_equipamento, " +
            "v.os_marca, v.os_modelo, v.os_defeito, v.os_solucao, v.os_nome_tecnico, " +
            "v.valor_total_processado, v.dt_venda " +
            "FROM venda v " +
            "WHERE v.os_estado = ? AND v.dt_venda >= ? " +
            "AND v.ordem_de_servico = true " +
            "ORDER BY v.id";

        // The two placeholders are bound in order to estado and dataMinima.
        return jdbc.query(sql, (rs, n) -> {
            OsInfo info = new OsInfo();
            info.setVendaId(rs.getLong("id"));
            int num = rs.getInt("os_numero");
            // A NULL order number becomes 0.
            info.setOsNumero(rs.wasNull() ? 0 : num);
            info.setOsEstado(str(rs.getString("os_estado")));
            info.setOsCliente(str(rs.getString("os_cliente")));
            info.setNomeCliente(str(rs.getString("nome_cliente")));
            info.setOsClienteTelefone(str(rs.getString("os_cliente_telefone")));
            info.setOsEquipamento(str(rs.getString("os_equipamento")));
            info.setOsMarca(str(rs.getString("os_marca")));
            info.setOsModelo(str(rs.getString("os_modelo")));
            info.setOsDefeito(str(rs.getString("os_defeito")));
            info.setOsSolucao(str(rs.getString("os_solucao")));
            info.setOsNomeTecnico(str(rs.getString("os_nome_tecnico")));
            info.setValor(bigDecimal(rs.getBigDecimal("valor_total_processado")));
            info.setDataVenda(toLocalDateTime(rs.getTimestamp("dt_venda")));
            return info;
        }, estado, dataMinima);
    }

    // --- Modo eGestor: dados na tabela ordem_servico ---
    private List<OsInfo> buscarEgestor(String estado, LocalDateTime dataMinima) {
        // The joins reach the linked sale for the customer name, and the user and employee for the
        // technician. The technician name falls back from the employee's trade name to the
        // username, and the phone from mobile to landline.
        String sql = "SELECT os.id AS os_id, v.id AS venda_id, " +
            "CAST(os.numero_os AS INTEGER) AS os_numero, " +
            "os.estado AS os_estado, " +
            "os.nome_cliente AS os_cliente, " +
            "v.nome_cliente AS venda_nome_cliente, " +
            "COALESCE(os.celular_cliente, os.telefone_cliente) AS os_telefone, " +
            "os.nome_objeto AS os_equipamento, " +
            "os.marca_objeto AS os_marca, " +
            "os.modelo_objeto AS os_modelo, " +
            "os.descricao_entrada_servico AS os_defeito, " +
            "os.solucao_adotada AS os_solucao, " +
            "COALESCE(f.nome_fantasia, u.username) AS os_nome_tecnico, " +
            "os.total AS valor, " +
            "os.data_entrada AS dt_venda " +
            "FROM ordem_servico os " +
            "LEFT JOIN venda v ON v.idordem_servico = os.id " +
            "LEFT JOIN usuario u ON u.id = os.idusuario " +
            "LEFT JOIN funcionario f ON f.id = u.idfuncionario " +
            "WHERE os.estado = ? AND os.data_entrada >= ? " +
            "ORDER BY os.id";

        return jdbc.query(sql, (rs, n) -> {
            OsInfo info = new OsInfo();
            info.setOsId(rs.getLong("os_id"));
            // With no linked sale the LEFT JOIN yields NULL, which getLong reads as 0.
            info.setVendaId(rs.getLong("venda_id"));
            int num = rs.getInt("os_numero");
            info.setOsNumero(rs.wasNull() ? 0 : num);
            info.setOsEstado(str(rs.getString("os_estado")));
            info.setOsCliente(str(rs.getString("os_cliente")));
            info.setNomeCliente(str(rs.getString("venda_nome_cliente")));
            info.setOsClienteTelefone(str(rs.getString("os_telefone")));
            info.setOsEquipamento(str(rs.getString("os_equipamento")));
            info.setOsMarca(str(rs.getString("os_marca")));
            info.setOsModelo(str(rs.getString("os_modelo")));
            info.setOsDefeito(str(rs.getString("os_defeito")));
            info.setOsSolucao(str(rs.getString("os_solucao")));
            info.setOsNomeTecnico(str(rs.getString("os_nome_tecnico")));
            info.setValor(bigDecimal(rs.getBigDecimal("valor")));
            info.setDataVenda(toLocalDateTime(rs.getTimestamp("dt_venda")));
            return info;
        }, estado, dataMinima);
    }

    /** Marca as OS como notificadas na tabela local (independente do banco OS). */
    public void marcarComoNotificadas(List<OsInfo> infos) {
        // Null or empty input writes nothing.
        if (infos == null || infos.isEmpty()) return;
        for (OsInfo info : infos) {
            Long refId = info.getOsId() != null ? info.getOsId() : info.getVendaId();
            if (refId != null) {
                // The stored state is the row's own state, which equals the state filtered in the
                // query that produced it, so a later search for that state skips this order.
                notificacaoService.registrar("OS", refId, info.getOsEstado());
            }
        }
    }

    /**
     * These helpers turn NULL columns into an empty string or zero before they reach OsInfo.
     */
    private static String str(String s) { return s != null ? s : ""; }
    private static BigDecimal bigDecimal(BigDecimal v) { return v != null ? v : BigDecimal.ZERO; }

    private static LocalDateTime toLocalDateTime(Timestamp ts) {
        // A missing timestamp becomes the current time at the moment of mapping.
        return ts != null ? ts.toLocalDateTime() : LocalDateTime.now();
    }
}
