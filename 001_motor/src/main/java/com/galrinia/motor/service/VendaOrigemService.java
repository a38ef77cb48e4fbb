package com.galrinia.motor.service;

import com.galrinia.motor.integracao.origem.FiscalOrigem;
import com.galrinia.motor.integracao.origem.VendaOrigem;
import com.galrinia.motor.model.ConfigApp;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Leitura das vendas no PostgreSQL do sistema (SOMENTE leitura). Esta camada NAO
 * grava nada no banco do cliente.
 *
 * <p>Compativel com os bancos dos sistemas SUPERADM e EGESTOR — a diferenca de
 * esquema (estado cancelado, categoria) e resolvida em runtime pelo flag
 * {@link ConfigApp#isEgestor()}.
 */
@Service
public class VendaOrigemService {

    private static final Logger log = LoggerFactory.getLogger(VendaOrigemService.class);

    private final JdbcTemplate jdbc;
    private final ConfigApp config;

    public VendaOrigemService(@Qualifier("sourceJdbcTemplate") JdbcTemplate jdbc,
                              ConfigApp config) {
        this.jdbc = jdbc;
        this.config = config;
    }

    /**
     * Busca cabecalhos das vendas de UM estado (FECHADA ou CANCELADA) com
     * {@code dt_venda >= dataMinima}, paginando por OFFSET/LIMIT com ordenacao
     * estavel por id.
     *
     * <p>No banco do EGESTOR vendas canceladas podem existir com o estado antigo
     * {@code "CANCELADO"} — sao aceitas pelo mesmo filtro de CANCELADA.
     */
    public List<VendaOrigem> buscarCabecalhos(String estado, LocalDateTime dataMinima,
                                              int offset, int limite) {
        boolean cancelada = "CANCELADA".equalsIgnoreCase(estado);
        String filtroEstado = cancelada && config.isEgestor()
                ? "v.estado_venda IN ('CANCELADA','CANCELADO')"
                : "v.estado_venda = '" + (cancelada ? "CANCELADA" : "FECHADA") + "'";

        String sql =
                "SELECT v.id, v.dt_venda, v.estado_venda, v.nome_cliente, " +
                "v.valor_total_processado, v.valor_desconto, " +
                "(SELECT COALESCE(SUM(COALESCE(NULLIF(vp.valor_total_processado,0), vp.valor_total)),0) " +
                "   FROM venda_produto vp WHERE vp.idvenda = v.id " +
                "    AND COALESCE(vp.bonificacao,false) = false) AS soma_itens " +
                "FROM venda v " +
                "WHERE " + filtroEstado + " AND v.dt_venda >= ? " +
                "ORDER BY v.id LIMIT ? OFFSET ?";

        return jdbc.query(sql,
                (rs, n) -> mapCabecalho(rs, cancelada),
                Timestamp.valueOf(dataMinima), limite, offset);
    }

    /**
     * Busca as N vendas FECHADAS mais recentes (independente da janela de dias).
     * Usado no reenvio manual das ultimas N.
     */
    public List<VendaOrigem> buscarUltimasFechadas(int qtd) {
        String sql =
                "SELECT v.id, v.dt_venda, v.estado_venda, v.nome_cliente, " +
                "v.valor_total_processado, v.valor_desconto, " +
                "(SELECT COALESCE(SUM(COALESCE(NULLIF(vp.valor_total_processado,0), vp.valor_total)),0) " +
                "   FROM venda_produto vp WHERE vp.idvenda = v.id " +
                "    AND COALESCE(vp.bonificacao,false) = false) AS soma_itens " +
                "FROM venda v " +
                "WHERE v.estado_venda = 'FECHADA' " +
                "ORDER BY v.id DESC LIMIT ?";
        List<VendaOrigem> vendas = jdbc.query(sql,
                (rs, n) -> mapCabecalho(rs, false), qtd);
        vendas.sort(Comparator.comparing(VendaOrigem::getId));
        carregarDetalhes(vendas);
        return vendas;
    }

    /** Preenche itens e pagamentos em lote para os cabecalhos informados (1 query cada). */
    public void carregarDetalhes(List<VendaOrigem> vendas) {
        if (vendas == null || vendas.isEmpty()) return;

        Map<Long, VendaOrigem> porId = new LinkedHashMap<Long, VendaOrigem>();
        for (VendaOrigem v : vendas) porId.put(v.getId(), v);

        String in = placeholders(porId.keySet());
        Object[] ids = porId.keySet().toArray();

        // Bonificados ficam de fora em ambos os esquemas.
        String categoriaExpr = config.isEgestor()
                ? "COALESCE(NULLIF(pc.descricao,''), NULLIF(pd.nome,''))"
                : "NULLIF(pc.descricao,'')";
        String joinDepartamento = config.isEgestor()
                ? " LEFT JOIN produto_departamento pd ON pd.id = p.idproduto_departamento"
                : "";

        String sqlItens =
                "SELECT vp.idvenda, vp.codigo, vp.descricao, vp.quantidade, " +
                "vp.preco_unidade, vp.valor_unidade_processado, " +
                "vp.valor_total_processado, vp.valor_total, " +
                "COALESCE(vp.cancelado,false) AS cancelado, " +
                "vp.preco_custo_produto, p.preco_custo, " +
                categoriaExpr + " AS categoria " +
                "FROM venda_produto vp " +
                "LEFT JOIN produto p ON p.id = vp.idproduto " +
                "LEFT JOIN produto_categoria pc ON pc.id = p.idproduto_categoria" +
                joinDepartamento + " " +
                "WHERE vp.idvenda IN (" + in + ") AND COALESCE(vp.bonificacao,false) = false " +
                "ORDER BY vp.idvenda, vp.id";

        jdbc.query(sqlItens, rs -> {
            VendaOrigem v = porId.get(rs.getLong("idvenda"));
            if (v == null) return;

            VendaOrigem.ItemOrigem item = new VendaOrigem.ItemOrigem();
            item.setCodigo(str(rs.getString("codigo")));
            item.setDescricao(str(rs.getString("descricao")));
            item.setCategoria(rs.getString("categoria")); // pode ser null
            item.setQuantidade(dec(rs.getBigDecimal("quantidade"), BigDecimal.ONE));

            BigDecimal unit = dec(rs.getBigDecimal("preco_unidade"), null);
            if (unit == null || unit.compareTo(BigDecimal.ZERO) <= 0) {
                unit = dec(rs.getBigDecimal("valor_unidade_processado"), BigDecimal.ZERO);
            }
            item.setValorUnitario(unit);

            BigDecimal total = dec(rs.getBigDecimal("valor_total_processado"), null);
            if (total == null || total.compareTo(BigDecimal.ZERO) <= 0) {
                total = dec(rs.getBigDecimal("valor_total"), BigDecimal.ZERO);
            }
            item.setTotal(total);

            BigDecimal custo = dec(rs.getBigDecimal("preco_custo_produto"), null);
            if (custo == null || custo.compareTo(BigDecimal.ZERO) <= 0) {
                custo = dec(rs.getBigDecimal("preco_custo"), null);
            }
            item.setCustoUnitario(custo);
            item.setCancelado(rs.getBoolean("cancelado"));
            v.getItens().add(item);
        }, ids);

        String sqlPagamentos =
                "SELECT vpg.idvenda, tp.nome, vpg.valor " +
                "FROM venda_pagamento vpg " +
                "LEFT JOIN tipo_pagamento tp ON tp.id = vpg.idtipo_pagamento " +
                "WHERE vpg.idvenda IN (" + in + ") ORDER BY vpg.idvenda, vpg.id";

        jdbc.query(sqlPagamentos, rs -> {
            VendaOrigem v = porId.get(rs.getLong("idvenda"));
            if (v == null) return;

            VendaOrigem.PagamentoOrigem pg = new VendaOrigem.PagamentoOrigem();
            String nome = rs.getString("nome");
            pg.setNome(nome != null && !nome.trim().isEmpty() ? nome.trim() : "OUTROS");
            pg.setValor(dec(rs.getBigDecimal("valor"), BigDecimal.ZERO));
            v.getPagamentos().add(pg);
        }, ids);
    }

    // ==================== Leitura de documentos fiscais (DF-e) ====================

    /**
     * Carrega os documentos fiscais de SAIDA das vendas com
     * {@code dt_venda >= dataMinima}, direto do PostgreSQL do cliente (somente
     * leitura), a partir da tabela {@code nfe}. Deduplica por venda, privilegiando
     * a AUTORIZADA quando houver varias.
     */
    public List<FiscalOrigem> buscarFiscaisNfe(LocalDateTime dataMinima, int offset, int limite) {
        // Vendas SEM nota alguma nao aparecem nos resultados (JOIN interno).
        String sql =
            "SELECT * FROM ( " +
            "SELECT DISTINCT ON (n.numero_venda)  n.numero_venda AS idvenda, " +
            "n.nnf AS numero, n.mod AS modelo, " +
            " n.chave, n.estado, n.dhemi " +
            "FROM nfe n " +
            "JOIN venda v ON v.id = n.numero_venda " +
            "WHERE v.dt_venda >= ? " +
            " AND COALESCE(n.nota_de_entrada,false) = false " +
            " AND COALESCE(n.origem_recebimento,false) = false " +
            " AND COALESCE(n.tpnf,1) = 1 " +
            // DISTINCT ON exige ordenar pela chave primeiro; depois autorizada
            "ORDER BY n.numero_venda, " +
            " CASE n.estado WHEN 'AUTORIZADA' THEN 0 WHEN 'PROCESSAMENTO' THEN 1 " +
            "  WHEN 'PENDENTE' THEN 2 WHEN 'CANCELADA' THEN 3 ELSE 4 END, " +
            " n.id DESC" +
            ") t ORDER BY t.idvenda LIMIT ? OFFSET ?";
        return jdbc.query(sql, (rs, i) -> mapFiscal(rs),
                Timestamp.valueOf(dataMinima), limite, offset);
    }

    /**
     * Documentos fiscais do esquema LEGADO do EGESTOR (tabelas {@code nota_fiscal}
     * + {@code nota_fiscal_cabecalho}), preferindo a autorizada por venda.
     * Fora do EGESTOR, ou se o esquema nao existir, volta vazio.
     */
    public List<FiscalOrigem> buscarFiscaisLegadoEgestor(LocalDateTime dataMinima, int offset, int limite) {
        if (!config.isEgestor()) return Collections.emptyList();
        // Autorizada tem prioridade (1a linha); sem autorizada entra a mais recente.
        String sql =
            "SELECT * FROM ( " +
            "SELECT DISTINCT ON (nf.idvenda)  nf.idvenda, " +
            "COALESCE(nf.numero, c.numero) AS numero, " +
            " c.modelo, c.chave, nf.status_nota_fiscal AS estado, " +
            " c.data_criacao AS dhemi " +
            "FROM nota_fiscal nf " +
            "JOIN nota_fiscal_cabecalho c ON c.id = nf.idcabecalho " +
            "JOIN venda v ON v.id = nf.idvenda " +
            "WHERE v.dt_venda >= ? " +
            " AND nf.tipo_nota_fiscal = 'SAIDA' " +
            "ORDER BY nf.idvenda, " +
            " CASE nf.status_nota_fiscal WHEN 'AUTORIZADA' THEN 0 WHEN 'PROCESSADA' THEN 1 " +
            "  WHEN 'PENDENTE' THEN 2 WHEN 'CANCELADA' THEN 3 ELSE 4 END, " +
            " nf.id DESC" +
            ") t ORDER BY t.idvenda LIMIT ? OFFSET ?";
        try {
            return jdbc.query(sql, (rs, i) -> mapFiscal(rs),
                    Timestamp.valueOf(dataMinima), limite, offset);
        } catch (Exception e) {
            // Esquema legado ausente: segue somente com a tabela nfe
            log.warn("Esquema legado nota_fiscal indisponivel ({}) " +
                    "— seguindo somente com a tabela nfe.", e.getMessage());
            return Collections.emptyList();
        }
    }

    /** Monta o DTO a partir do ResultSet de QUALQUER das duas queries fiscais. */
    private FiscalOrigem mapFiscal(ResultSet rs) throws SQLException {
        FiscalOrigem f = new FiscalOrigem();
        f.setIdVenda(rs.getLong("idvenda"));
        String numero = rs.getString("numero");
        f.setNumero(numero != null && !"0".equals(numero.trim()) ? numero.trim() : null);
        String modelo = rs.getString("modelo");
        f.setModelo(modelo != null ? modelo.trim() : null);
        String chave = rs.getString("chave");
        f.setChave(chave != null ? chave.replace("NFe", "").trim() : null);
        f.setEstadoOrigem(rs.getString("estado"));
        Timestamp ts = rs.getTimestamp("dhemi");
        f.setDataEmissao(ts != null ? ts.toLocalDateTime() : null);
        return f;
    }

    // ==================== Contagem ====================

    /** Total de vendas FECHADA/CANCELADA/CANCELADO na janela. */
    public long contarVendasJanela(LocalDateTime dataMinima) {
        Long qtd = jdbc.queryForObject(
                "SELECT COUNT(*) FROM venda " +
                "WHERE dt_venda >= ? AND estado_venda IN ('FECHADA','CANCELADA','CANCELADO')",
                Long.class, Timestamp.valueOf(dataMinima));
        return qtd != null ? qtd : 0;
    }

    // ==================== Helpers ====================

    private VendaOrigem mapCabecalho(ResultSet rs, boolean cancelada) throws SQLException {
        VendaOrigem v = new VendaOrigem();
        v.setId(rs.getLong("id"));
        Timestamp ts = rs.getTimestamp("dt_venda");
        v.setDataVenda(ts != null ? ts.toLocalDateTime() : LocalDateTime.now());
        v.setEstado(cancelada ? "CANCELADA" : "FECHADA");
        v.setNomeCliente(rs.getString("nome_cliente"));

        BigDecimal total = dec(rs.getBigDecimal("valor_total_processado"), null);
        if (total == null || total.compareTo(BigDecimal.ZERO) <= 0) {
            total = dec(rs.getBigDecimal("soma_itens"), BigDecimal.ZERO);
        }
        v.setTotal(total);
        v.setDesconto(dec(rs.getBigDecimal("valor_desconto"), BigDecimal.ZERO));
        return v;
    }

    private static String placeholders(Collection<?> itens) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < itens.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    private static String str(String s) {
        return s != null && !s.trim().isEmpty() ? s.trim() : "PRODUTO";
    }

    private static BigDecimal dec(BigDecimal v, BigDecimal padrao) {
        return v != null ? v : padrao;
    }
}
