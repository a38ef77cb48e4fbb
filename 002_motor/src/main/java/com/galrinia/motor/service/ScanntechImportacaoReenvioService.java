/*
 * At startup, scans the classpath for ajustes/reenvio_*.csv files and imports each one whose
 * header matches the configured Scanntech company and the CNPJ of the ERP's first company, and
 * which has no control record yet. Importing marks the listed sales as accepted, rebuilds their
 * JSON payloads from the current sale and may correct payment codes. It also writes send-log and
 * daily-closing records. The sale updates, history and closings share one transaction, while the
 * control record and the reprocessing entry are written after it commits. A parsed file lives in
 * Arquivo, which holds header keys from "#key=value" lines and data rows of 12 fields whose first
 * field is the row type.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.integracao.scanntech.dto.CaixaScanntech;
import com.galrinia.motor.integracao.scanntech.dto.TicketScanntech;
import com.galrinia.motor.model.ScanntechEnvioLog;
import com.galrinia.motor.model.ScanntechFechamentoDiario;
import com.galrinia.motor.model.ScanntechReprocessamento;
import com.galrinia.motor.model.Venda;
import com.galrinia.motor.repository.ScanntechEnvioLogRepository;
import com.galrinia.motor.repository.ScanntechFechamentoDiarioRepository;
import com.galrinia.motor.repository.ScanntechReprocessamentoRepository;
import com.galrinia.motor.repository.VendaRepository;
import com.galrinia.motor.util.genson.GensonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Importa as confirmações de reenvio ({@code reenvio_*.csv}) que trazem o aceite de vendas enviadas
 * fora da aplicação. Nada é enviado à Scanntech: só o ERP e o histórico local são atualizados.
 * <p>Cada arquivo importado fica registrado como controle e não é importado de novo.
 */
@Slf4j
@Service
@PropertySource("file:${user.dir}/config.properties")
@RequiredArgsConstructor
public class ScanntechImportacaoReenvioService {

    private static final String CONTROLE = "importacao_reenvio:";
    private static final String MENSAGEM = "Aceito pela Scanntech (reenvio externo importado)";
    /**
     * SQL predicate that is true for sales not yet accepted. A sale counts as accepted when it is
     * synchronized and is either FECHADA or has its cancellation synchronized too, so the UPDATEs
     * below leave accepted sales untouched.
     */
    private static final String NAO_ACEITA =
        "NOT (COALESCE(scanntech_promocao_sincronizado, false) AND (estado_venda = 'FECHADA' "
            + "OR COALESCE(scanntech_promocao_sincronizado_cancelada, false)))";
    /**
     * Scanntech payment ids treated as valid: the header's codigo_pagamento must be one of them,
     * and stored ids outside this list are the ones replaced.
     */
    private static final List<String> CODIGOS_VALIDOS = Arrays.asList("9", "10", "11", "12", "13", "14", "15");

    @Value("${scanntecth.empresa}")
    private String empresa;

    private final DataSource dataSource;
    private final PlatformTransactionManager transactionManager;
    private final VendaRepository vendaRepository;
    private final ScanntechEnvioLogRepository envioLogRepository;
    private final ScanntechFechamentoDiarioRepository fechamentoRepository;
    private final ScanntechReprocessamentoRepository reprocessamentoRepository;

    /**
     * Runs once after the bean is built. Errors from the classpath search are only logged, and
     * each file catches its own errors in importar, so one bad file does not stop the others.
     */
    @PostConstruct
    public void importarPendentes() {
        try {
            Resource[] arquivos = new PathMatchingResourcePatternResolver()
                .getResources("classpath*:ajustes/reenvio_*.csv");
            Arrays.stream(arquivos).forEach(this::importar);
        } catch (Exception e) {
            log.error("Falha ao procurar confirmações de reenvio para importar", e);
        }
    }

    private void importar(Resource arquivo) {
        String nome = arquivo.getFilename();
        try {
            Arquivo dados = ler(arquivo);
            // A missing "empresa" header gives null and the file is skipped; header values are
            // already trimmed by ler.
            if (!StringUtils.equals(StringUtils.trim(empresa), dados.cabecalho.get("empresa"))) {
                log.debug("Confirmações {} são de outra empresa Scanntech, ignoradas", nome);
                return;
            }
            JdbcTemplate jdbc = new JdbcTemplate(dataSource);
            // Takes the CNPJ of the lowest-id empresa row with non-digits removed, so
            // "11.222.333/0001-44" becomes "11222333000144"; the header value must be digits only
            // to match.
            String cnpj = jdbc.queryForObject(
                "SELECT regexp_replace(COALESCE(cnpj, ''), '[^0-9]', '', 'g') FROM empresa ORDER BY id LIMIT 1", String.class);
            if (!StringUtils.equals(cnpj, dados.cabecalho.get("cnpj"))) {
                log.warn("Confirmações {} são da empresa Scanntech {}, mas o CNPJ do ERP ({}) não confere: ignoradas", nome, empresa, cnpj);
                return;
            }
            // The key is the prefix plus the file name, so the same content under a new file name
            // would be imported again.
            if (fechamentoRepository.controle(CONTROLE + nome) != null) {
                log.info("Confirmações {} já importadas em {}", nome, fechamentoRepository.controle(CONTROLE + nome));
                return;
            }
            log.info("Importando confirmações de envio {} ({} linha(s))", nome, dados.linhas.size());
            // Filled by aplicar inside the transaction and then inserted; its size is used only in
            // the log line of importarFechamentos.
            List<ScanntechEnvioLog> historico = new ArrayList<>();
            // Histórico e fechamentos na mesma transação: uma falha desfaz as vendas marcadas e a importação se repete inteira.
            int[] resultado = new TransactionTemplate(transactionManager).execute(status -> {
                int[] aplicado = aplicar(jdbc, dados, historico);
                historico.forEach(envioLogRepository::inserir);
                importarFechamentos(dados, historico.size());
                return aplicado;
            });
            // resultado[0] is the number of sales marked and resultado[1] the number of payment
            // rows changed, in the order aplicar returns them.
            String resumo = resultado[0] + " venda(s) marcada(s) como aceita(s), " + resultado[1] + " pagamento(s) corrigido(s), "
                + dados.fechamentos().size() + " fechamento(s) registrado(s)";
            // Written only after the transaction has committed, so a failed import leaves no
            // control and is retried on the next startup.
            fechamentoRepository.gravarControle(CONTROLE + nome, LocalDateTime.now() + " | " + resumo);
            reprocessamentoRepository.inserir(ScanntechReprocessamento.builder()
                .dataHora(LocalDateTime.now()).modo("IMPORTACAO_REENVIO").qtdVendas(resultado[0])
                .qtdFechamentos(dados.fechamentos().size()).usuario("integrador")
                .observacao(StringUtils.abbreviate("Confirmações " + nome + ": " + resumo, 1000)).build());
            log.info("Confirmações {} importadas: {}", nome, resumo);
        } catch (Exception e) {
            // Reading errors, number and date parsing errors and database errors all end here; the
            // transaction rollback covers the sale updates, history and closings.
            log.error("Falha ao importar confirmações {}: nada foi alterado no ERP", nome, e);
        }
    }

    private int[] aplicar(JdbcTemplate jdbc, Arquivo dados, List<ScanntechEnvioLog> historico) {
        // Rows other than FECHAMENTO are grouped by sale id (field 1), keeping file order; a blank
        // or non-numeric id throws NumberFormatException and aborts the whole file.
        Map<Long, List<String[]>> porVenda = dados.vendas().stream()
            .collect(Collectors.groupingBy(l -> Long.valueOf(l[1]), LinkedHashMap::new, Collectors.toList()));
        List<Long> ids = new ArrayList<>(porVenda.keySet());
        // Runs before the sale updates, so its NAO_ACEITA subquery still sees these sales as not
        // accepted.
        int pagamentos = corrigirFormaDePagamento(jdbc, dados, ids);
        int marcadas = 0;
        for (Map.Entry<Long, List<String[]>> venda : porVenda.entrySet()) {
            // Only the first row of each type per sale is used; further duplicates are ignored.
            String[] original = linhaDoTipo(venda.getValue(), "VENDA");
            String[] cancelamento = linhaDoTipo(venda.getValue(), "CANCELAMENTO");
            Venda v = vendaRepository.findById(venda.getKey()).orElse(null);
            if (v == null) {
                log.warn("Venda {} das confirmações não existe no ERP, ignorada", venda.getKey());
                continue;
            }
            // Recompõe o payload a partir da venda atual do ERP.
            TicketScanntech ticket = new TicketScanntech();
            ticket.converter(v, Boolean.FALSE);
            // Without a VENDA row the JSON stays null, and the COALESCE in the UPDATE keeps the
            // stored payload.
            String jsonOriginal = original != null ? new GensonUtil<TicketScanntech>().serialize(ticket) : null;
            String jsonCancelamento = null;
            if (cancelamento != null) {
                // The same ticket object is reused, so the cancellation JSON is the original
                // payload with only numero and cancelacion changed; sale 42 is sent as "-42".
                ticket.setNumero("-" + v.getId()); // número negativo para o envio de cancelamento
                ticket.setCancelacion(Boolean.TRUE);
                jsonCancelamento = new GensonUtil<TicketScanntech>().serialize(ticket);
            }
            // Sets the sale as synchronized, ORs the cancellation flag with whether a CANCELAMENTO
            // row exists and clears the error fields. The COALESCEs keep the stored time and JSON
            // of whichever row is absent. Field 5 goes through Timestamp.valueOf, so it must be in
            // the form "yyyy-mm-dd hh:mm:ss[.f]" or the file is aborted.
            int alterada = jdbc.update(
                "UPDATE venda SET scanntech_promocao_sincronizado = true, "
                    + "scanntech_promocao_sincronizado_cancelada = (COALESCE(scanntech_promocao_sincronizado_cancelada, false) OR ?), "
                    + "erro_envio_scanntech = false, scanntech_erro_400 = false, scanntech_erro_reenvio = false, "
                    + "erro_envio_scanntech_retorno = NULL, "
                    + "data_hora_envio_scanntech = COALESCE(?, data_hora_envio_scanntech), "
                    + "json_envio_scanntech = COALESCE(?, json_envio_scanntech), "
                    + "data_hora_envio_cancelamento_scanntech = COALESCE(?, data_hora_envio_cancelamento_scanntech), "
                    + "json_envio_cancelamento_scanntech = COALESCE(?, json_envio_cancelamento_scanntech) "
                    + "WHERE id = ? AND " + NAO_ACEITA,
                cancelamento != null, original != null ? Timestamp.valueOf(original[5]) : null, jsonOriginal,
                cancelamento != null ? Timestamp.valueOf(cancelamento[5]) : null, jsonCancelamento, v.getId());
            // Zero rows means the sale was already accepted, so it is neither counted nor written
            // to the history.
            if (alterada == 1) {
                marcadas++;
                if (original != null) {
                    historico.add(registro(original, jsonOriginal));
                }
                if (cancelamento != null) {
                    historico.add(registro(cancelamento, jsonCancelamento));
                }
            }
        }
        return new int[]{marcadas, pagamentos};
    }

    /**
     * Ajusta a forma de pagamento indicada no cabeçalho somente quando ela está fora dos códigos válidos
     * e somente nos pagamentos de vendas do arquivo ainda não aceitas.
     */
    private int corrigirFormaDePagamento(JdbcTemplate jdbc, Arquivo dados, List<Long> ids) {
        String forma = dados.cabecalho.get("forma_pagamento");
        String codigo = dados.cabecalho.get("codigo_pagamento");
        if (forma == null || !CODIGOS_VALIDOS.contains(codigo)) {
            return 0;
        }
        // Stored ids that are null are treated as invalid through COALESCE to 0, since 0 is not in
        // the list.
        String invalido = "COALESCE(scanntech_idpagamento, 0) NOT IN (" + String.join(", ", CODIGOS_VALIDOS) + ")";
        // This tipo_pagamento update is not counted in the returned total; a non-numeric forma or
        // codigo throws and aborts the file.
        jdbc.update("UPDATE tipo_pagamento SET scanntech_idpagamento = ? WHERE id = ? AND " + invalido,
            Long.valueOf(codigo), Long.valueOf(forma));
        // Splits the ids into batches of 1000 to bound each IN list: 2500 ids give (2500+999)/1000
        // = 3 batches of 1000, 1000 and 500. An empty list gives no batches and returns 0. The
        // result is the sum of venda_pagamento rows updated.
        return IntStream.range(0, (ids.size() + 999) / 1000).mapToObj(i -> ids.subList(i * 1000, Math.min((i + 1) * 1000, ids.size())))
            .mapToInt(lote -> jdbc.update("UPDATE venda_pagamento SET scanntech_idpagamento = ? "
                    + "WHERE idtipo_pagamento = ? AND " + invalido + " AND idvenda IN ("
                    + lote.stream().map(String::valueOf).collect(Collectors.joining(",")) + ") AND idvenda IN "
                    + "(SELECT id FROM venda WHERE " + NAO_ACEITA + ")",
                Long.valueOf(codigo), Long.valueOf(forma)))
            .sum();
    }

    /**
     * For each FECHAMENTO row, field 3 is the register, 4 the day, 5 the send time, 8 the
     * movements, 9 the cancellations, 10 the total and 11 the cancelled amount. Each closing is
     * saved as ENVIADO with HTTP 200 and one attempt.
     */
    private void importarFechamentos(Arquivo dados, int vendasNoHistorico) {
        dados.fechamentos().forEach(l -> {
            Integer caixa = Integer.valueOf(l[3]);
            LocalDate dia = LocalDate.parse(l[4]);
            BigDecimal total = new BigDecimal(l[10]);
            BigDecimal cancelado = new BigDecimal(l[11]);
            LocalDateTime enviadoEm = Timestamp.valueOf(l[5]).toLocalDateTime();
            fechamentoRepository.salvar(ScanntechFechamentoDiario.builder()
                .numeroCaixa(caixa).data(dia).status("ENVIADO").quantidade(Integer.valueOf(l[8]))
                .quantidadeCanceladas(Integer.valueOf(l[9])).total(total).totalCancelado(cancelado)
                .tentativas(1).statusHttp(Integer.valueOf(200)).mensagem(MENSAGEM)
                .atualizadoEm(LocalDateTime.now()).enviadoEm(enviadoEm).build());
            // montoVentaLiquida is the total minus the cancelled amount, so 1000.00 and 50.00 give
            // 950.00.
            CaixaScanntech fechamento = CaixaScanntech.builder().fechaVentas(dia)
                .cantidadMovimientos(Integer.parseInt(l[8])).cantidadCancelaciones(Integer.parseInt(l[9]))
                .montoVentaLiquida(total.subtract(cancelado)).montoCancelaciones(cancelado).build();
            // Closing logs are inserted directly rather than through historico, so
            // vendasNoHistorico does not count them.
            envioLogRepository.inserir(registro(l, new GensonUtil<CaixaScanntech>().serialize(fechamento)));
        });
        log.info("{} envio(s) de venda/cancelamento e {} fechamento(s) registrados no histórico local",
            vendasNoHistorico, dados.fechamentos().size());
    }

    /**
     * Maps fields 0 to 7 onto a log entry: a blank sale id or duration becomes null, as in
     * FECHAMENTO rows. The entry is recorded as successful with status 200 and an empty response.
     */
    private static ScanntechEnvioLog registro(String[] l, String json) {
        return ScanntechEnvioLog.builder().dataHora(Timestamp.valueOf(l[5]).toLocalDateTime())
            .tipo(l[0]).idVenda(StringUtils.isBlank(l[1]) ? null : Long.valueOf(l[1]))
            .numero(StringUtils.trimToNull(l[2])).numeroCaixa(Integer.valueOf(l[3]))
            .dataMovimento(LocalDate.parse(l[4]))
            .duracaoMs(StringUtils.isBlank(l[6]) ? null : Long.valueOf(l[6])).url(l[7]).sucesso(Boolean.TRUE)
            .statusHttp(Integer.valueOf(200)).mensagem(MENSAGEM).jsonEnvio(json).resposta("").build();
    }

    private static String[] linhaDoTipo(List<String[]> linhas, String tipo) {
        return linhas.stream().filter(l -> tipo.equals(l[0])).findFirst().orElse(null);
    }

    private static Arquivo ler(Resource arquivo) throws Exception {
        Arquivo dados = new Arquivo();
        try (BufferedReader leitor = new BufferedReader(new InputStreamReader(arquivo.getInputStream(), StandardCharsets.UTF_8))) {
            leitor.lines().map(String::trim).filter(StringUtils::isNotEmpty).forEach(linha -> {
                // Header lines split at the first '=', so a value may itself contain '='; "#"
                // lines without '=' and the column line starting with "tipo;" are skipped.
                if (linha.startsWith("#") && linha.contains("=")) {
                    String[] kv = linha.substring(1).split("=", 2);
                    dados.cabecalho.put(kv[0].trim(), kv[1].trim());
                } else if (!linha.startsWith("#") && !linha.startsWith("tipo;")) {
                    // Sempre 12 campos: os que faltarem ficam nulos.
                    dados.linhas.add(Arrays.copyOf(linha.split(";", -1), 12));
                }
            });
        }
        return dados;
    }

    /**
     * vendas() and fechamentos() filter linhas again on every call, so each call builds a new
     * list.
     */
    private static class Arquivo {
        final Map<String, String> cabecalho = new LinkedHashMap<>();
        final List<String[]> linhas = new ArrayList<>();

        List<String[]> vendas() {
            return linhas.stream().filter(l -> !"FECHAMENTO".equals(l[0])).collect(Collectors.toList());
        }

        List<String[]> fechamentos() {
            return linhas.stream().filter(l -> "FECHAMENTO".equals(l[0])).collect(Collectors.toList());
        }
    }
}
