/*
 * Runs one automatic debt-collection pass over WhatsApp. It selects pending or overdue
 * receivables, drops those below the minimum delay or whose customer was notified within the
 * resend interval, and groups the rest per customer. For each customer it builds one message
 * listing all of that customer's accounts, sends it through ZapSender and writes one history row
 * per account. Customers at the attempt limit are only reported. The per-customer outcomes
 * collected in ResultadoCobranca become a summary for the owner's number; a separate method sends
 * a fixed sample message to that same number.
 */
package com.galrinia.motor.integracao.service;

import com.galrinia.motor.integracao.WSUtil;
import com.galrinia.motor.integracao.WSUtilFactory;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.model.Cliente;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.model.ContaReceber;
import com.galrinia.motor.model.local.ConfigAppEntity;
import com.galrinia.motor.model.local.NotificacaoCobrancaHistorico;
import com.galrinia.motor.repository.ClienteRepository;
import com.galrinia.motor.repository.ContaReceberRepository;
import com.galrinia.motor.repository.local.NotificacaoCobrancaHistoricoRepository;
import com.galrinia.motor.service.ConfigAppService;
import com.galrinia.motor.util.DataUtil;
import com.galrinia.motor.util.EthernetUtil;

import feign.FeignException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CobrancaAutomaticaService {

    private static final Logger log = LoggerFactory.getLogger(CobrancaAutomaticaService.class);

    private final ContaReceberRepository contaReceberRepository;
    private final NotificacaoCobrancaHistoricoRepository historicoRepository;
    private final ClienteRepository clienteRepository;
    /**
     * Two configuration sources are used: this ConfigApp supplies the owner number, the company
     * phone and the WSUtil, while the entity loaded through configAppService supplies the
     * collection parameters, PIX key and trade name.
     */
    private final ConfigApp config;
    private final ConfigAppService configAppService;
    private final ZapSender zapSender;

    // --- Resultado da execução (usado também no resumo enviado ao proprietário) ---

    @Data
    public static class ResultadoCobranca {
        /**
         * Each list holds display strings, not ids: names for notified, no-WhatsApp and
         * inadimplente customers, with the amount owed and account count appended for
         * inadimplentes, and "name (error message)" for failures. Only the lists' getters exist
         * because they are final, so callers add to them in place; mensagemErro is set only when
         * the run stops before processing any customer.
         */
        private final List<String> clientesNotificados       = new ArrayList<>();
        private final List<String> clientesSemWhatsApp       = new ArrayList<>();
        private final List<String> clientesInadimplentes     = new ArrayList<>();
        private final List<String> clientesComErro           = new ArrayList<>();
        private String mensagemErro;

        /**
         * Counts only, in a fixed order that differs from the owner summary; with two notified and
         * one error it gives "Notificados: 2 | Inadimplentes: 0 | Sem WhatsApp: 0 | Erros: 1".
         */
        public String resumo() {
            return String.format("Notificados: %d | Inadimplentes: %d | Sem WhatsApp: %d | Erros: %d",
                    clientesNotificados.size(),
                    clientesInadimplentes.size(),
                    clientesSemWhatsApp.size(),
                    clientesComErro.size());
        }
    }

    // --- Método principal ---

    @Transactional("localTransactionManager")
    public ResultadoCobranca executar() throws InterruptedException {

        // Always returns a result instead of throwing for a disabled feature or no connectivity.
        // Interrupts during the per-customer delay end the loop early but still fall through to
        // the owner summary. History saves run under the local transaction manager.
        var resultado = new ResultadoCobranca();

        // 1. Carrega configurações
        var cfg = configAppService.buscarEntidade().orElse(null);
        // Boolean.TRUE.equals treats a null flag the same as false, so the feature must be
        // explicitly enabled; a missing configuration entity also disables it.
        if (cfg == null || !Boolean.TRUE.equals(cfg.getCobrancaAutomaticaAtivar())) {
            log.info("CobrancaAutomatica: desativada.");
            resultado.setMensagemErro("Cobranca automatica desativada nas configuracoes.");
            return resultado;
        }

        // 2. Verifica conectividade
        if (!EthernetUtil.conexaoGoogle()) {
            // Returning here happens before any repository query, so an offline run leaves no
            // history and no summary.
            resultado.setMensagemErro("Sem conexao com internet.");
            return resultado;
        }

        // 3. Parâmetros de controle
        int minDiasAtraso      = cfg.getCobrancaAutomaticaMinDiasAtraso()     != null ? cfg.getCobrancaAutomaticaMinDiasAtraso()     : 1;
        // Null settings fall back to defaults: at least 1 day late, 7-day resend interval, 3
        // attempts, 5 s between sends.
        int intervaloReenvio   = cfg.getCobrancaAutomaticaIntervaloReenvio()  != null ? cfg.getCobrancaAutomaticaIntervaloReenvio()  : 7;
        int maxTentativas      = cfg.getCobrancaAutomaticaMaxTentativas()      != null ? cfg.getCobrancaAutomaticaMaxTentativas()      : 3;
        // Seconds are turned into milliseconds for Thread.sleep; the default 5 gives 5000.
        long delayMs           = (cfg.getDelayEntreEnviosSeg() != null ? cfg.getDelayEntreEnviosSeg() : 5) * 1000L;

        var hoje              = LocalDate.now();
        // With the default interval of 7 and today the 20th, this is the 13th; a customer with a
        // history entry on or after it (as the repository interprets "since") is skipped this run.
        var limitePeriodo     = hoje.minusDays(intervaloReenvio); // não reenviar desde esta data

        // 4. Busca contas elegíveis
        var estados = Arrays.asList("PENDENTE", "VENCIDA");
        // The query already limits results to due dates up to today, so days late computed below
        // are never negative.
        List<ContaReceber> contas = contaReceberRepository
                .findByEstadoInAndVencimentoLessThanEqual(estados, hoje);

        log.info("CobrancaAutomatica: {} contas elegiveis encontradas.", contas.size());

        // 5. Agrupa por cliente (clienteId ou celular como fallback)
        Map<String, List<ContaReceber>> porCliente = contas.stream()
                .filter(c -> c.getClienteId() != null || normalizarNumero(c.getCelular()) != null)
                .filter(c -> {
                    // Filtro 1: atraso mínimo
                    long diasAtraso = ChronoUnit.DAYS.between(c.getVencimento(), hoje);
                    // Days late is the whole-day distance from due date to today; an account due
                    // today has 0 and is excluded unless the minimum is set to 0, while one due 10
                    // days ago passes the default of 1.
                    return diasAtraso >= minDiasAtraso;
                })
                .filter(c -> {
                    // Filtro 2: não notificado no período de cooldown
                    if (c.getClienteId() == null) return true;
                    // Cooldown is checked once per account, so a customer with several accounts
                    // triggers several identical queries; accounts without clienteId bypass it
                    // entirely and are never held back by earlier notifications.
                    boolean jaNotificado = historicoRepository
                            .clienteJaNotificadoDesde(c.getClienteId(), limitePeriodo);
                    if (jaNotificado) {
                        log.debug("Cliente {} ja notificado nos ultimos {} dias.", c.getClienteId(), intervaloReenvio);
                    }
                    return !jaNotificado;
                })
                .collect(Collectors.groupingBy(c ->
                        c.getClienteId() != null ? String.valueOf(c.getClienteId()) : c.getCelular()));

        // Groups are keyed by the clienteId text, or by the raw, unnormalized celular when there
        // is no id, so two spellings of the same number form two separate groups and two messages.
        log.info("CobrancaAutomatica: {} clientes para notificar.", porCliente.size());

        // 6. Prepara cliente WhatsApp
        WSUtil ws = WSUtilFactory.create(config);
        // Whether a PIX key exists is decided once for the whole run and is also recorded on each
        // history row.
        boolean pixConfigurado = StringUtils.isNotBlank(cfg.getPixChave());

        // 7. Processa cada cliente
        for (var entry : porCliente.entrySet()) {
            var contasCliente = entry.getValue();
            // Name, phone and id are taken from the first account of the group; for id-keyed
            // groups these are then overridden by the customer record when it has non-blank
            // values.
            var primeira      = contasCliente.get(0);
            String nome        = StringUtils.defaultIfBlank(primeira.getNome(), "Cliente");
            String celular     = normalizarNumero(primeira.getCelular());
            Long   clienteId   = primeira.getClienteId();

            // Enriquecer nome e celular a partir do cadastro de clientes
            if (clienteId != null) {
                // Customer record priority for the phone is celular, then telefone; if both are
                // blank the account's own phone stays, and a normalized value of null means the
                // group is skipped below.
                var cli = clienteRepository.findById(clienteId).orElse(null);
                if (cli != null) {
                    if (StringUtils.isNotBlank(cli.getNome()))   nome = cli.getNome();
                    if (StringUtils.isNotBlank(cli.getCelular())) celular = normalizarNumero(cli.getCelular());
                    else if (StringUtils.isNotBlank(cli.getTelefone())) celular = normalizarNumero(cli.getTelefone());
                }
            }

            // Skipped customers are not added to any result list, so they do not appear in the
            // owner summary.
            if (celular == null) {
                log.debug("CobrancaAutomatica: cliente {} sem telefone valido - ignorado.", nome);
                continue;
            }

            // Verificar limite de tentativas (inadimplentes) somente para clientes cadastrados (com clienteId)
            if (clienteId != null) {
                // The attempt limit only applies to registered customers; phone-only groups can be
                // messaged on every run. Reaching the limit means no message is sent and no new
                // history is written.
                long tentativas = historicoRepository.countNotificacoesReaisCliente(clienteId);
                if (tentativas >= maxTentativas) {
                    log.info("CobrancaAutomatica: cliente {} atingiu {} tentativas - marcado como inadimplente.", nome, maxTentativas);
                    // Monta info de contas e valor pendente para o resumo
                    BigDecimal totalDevido = contasCliente.stream()
                            .map(cr -> cr.getValor() != null ? cr.getValor() : BigDecimal.ZERO)
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    // Null values count as zero in the total, formatted Brazilian style, e.g.
                    // 1234.5 becomes "1.234,50", giving entries like "Ana | R$ 1.234,50 | 2
                    // conta(s)".
                    resultado.getClientesInadimplentes().add(
                            nome + " | R$ " + String.format(new java.util.Locale("pt","BR"), "%,.2f", totalDevido)
                            + " | " + contasCliente.size() + " conta(s)");
                    continue;
                }
            }

            try {
                // Everything from building the message to the delay sits in one try so that a
                // failure for one customer is recorded and the loop continues with the next.
                String mensagem = montarMensagem(cfg, nome, contasCliente, pixConfigurado);

                var msg = new SendText();
                msg.setNumber(celular);
                msg.setDelay(1500);
                msg.setText(mensagem);

                // History is written only after this call returns, so a failed send leaves no
                // history and the customer is retried on the next run.
                zapSender.enviar("COBRANCA", primeira.getClienteId(), msg);

                // Salva histórico para cada conta do cliente
                for (var cr : contasCliente) {
                    long diasAtraso = ChronoUnit.DAYS.between(cr.getVencimento(), hoje);
                    // One row per account rather than per message, all sharing the same name,
                    // phone and timestamp date, with origin AUTOMATICA.
                    historicoRepository.save(
                            NotificacaoCobrancaHistorico.builder()
                                    .clienteId(cr.getClienteId())
                                    .clienteNome(nome)
                                    .telefone(celular)
                                    .contaReceberId(cr.getId())
                                    .contaDescricao(StringUtils.defaultString(cr.getDescricao()))
                                    .dataVencimento(cr.getVencimento())
                                    .valor(cr.getValor())
                                    .diasAtraso(diasAtraso)
                                    .dataNotificacao(hoje)
                                    .dataHoraNotificacao(java.time.LocalDateTime.now())
                                    .pixEnviado(pixConfigurado)
                                    .origem("AUTOMATICA")
                                    .build()
                    );
                }

                resultado.getClientesNotificados().add(nome);
                log.info("CobrancaAutomatica: cliente {} notificado ({} contas).", nome, contasCliente.size());

                // The pause follows each successful send only; customers that fail or have no
                // WhatsApp are processed without waiting.
                Thread.sleep(delayMs);

            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared and stops the loop; customers not
                // yet reached appear in no list.
                Thread.currentThread().interrupt();
                break;
            } catch (FeignException.BadRequest e) {
                // An HTTP 400 from the Feign client is treated as the number having no WhatsApp.
                // History is still saved, marked SEM_WHATSAPP with pixEnviado false.
                log.warn("CobrancaAutomatica: numero sem WhatsApp para {}: {}", nome, e.getMessage());
                resultado.getClientesSemWhatsApp().add(nome);
                for (var cr : contasCliente) {
                    long diasAtraso = ChronoUnit.DAYS.between(cr.getVencimento(), hoje);
                    historicoRepository.save(
                            NotificacaoCobrancaHistorico.builder()
                                    .clienteId(cr.getClienteId())
                                    .clienteNome(nome)
                                    .telefone(celular)
                                    .contaReceberId(cr.getId())
                                    .contaDescricao(StringUtils.defaultString(cr.getDescricao()))
                                    .dataVencimento(cr.getVencimento())
                                    .valor(cr.getValor())
                                    .diasAtraso(diasAtraso)
                                    .dataNotificacao(hoje)
                                    .dataHoraNotificacao(java.time.LocalDateTime.now())
                                    .pixEnviado(false)
                                    .origem("AUTOMATICA")
                                    .observacao("SEM_WHATSAPP")
                                    .build()
                    );
                }

            } catch (Exception e) {
                // Any other failure is only logged and listed with its message; no history row is
                // written for it.
                log.error("CobrancaAutomatica: erro ao notificar {}: {}", nome, e.getMessage());
                resultado.getClientesComErro().add(nome + " (" + e.getMessage() + ")");
            }
        }

        // 8. Envia resumo para o proprietário
        enviarResumoProprietario(ws, cfg, resultado, hoje);

        // The summary has already been attempted at this point; its failures never reach the
        // caller.
        return resultado;
    }

    // --- Helpers ---

    private String montarMensagem(ConfigAppEntity cfg, String nome, List<ContaReceber> contas,
                                  boolean comPix) {
        // Text uses WhatsApp asterisk markup for bold and underscores for italics.
        var sb = new StringBuilder();

        sb.append("Ola *").append(nome).append("*, tudo bem? \n\n");
        sb.append("Aqui e da *").append(StringUtils.defaultIfBlank(cfg.getNomeFantasia(), "nossa empresa")).append("*.\n");
        sb.append("Passamos para informar que voce possui ");
        // One account reads "uma conta", three read "3 contas".
        sb.append(contas.size() == 1 ? "uma conta" : contas.size() + " contas");
        sb.append(" em aberto:\n\n");

        BigDecimal total = BigDecimal.ZERO;
        for (var cr : contas) {
            // Days late is recomputed against the current date here rather than the run's fixed
            // date.
            long dias = ChronoUnit.DAYS.between(cr.getVencimento(), LocalDate.now());
            sb.append(" *").append(StringUtils.defaultIfBlank(cr.getDescricao(), "Conta")).append("*\n");
            sb.append(" Valor: R$ ").append(String.format(new java.util.Locale("pt","BR"), "%,.2f", cr.getValor())).append("\n");
            sb.append(" Vencimento: ").append(DataUtil.asString(cr.getVencimento())).append("\n");
            // Accounts due today show no delay line, since only positive day counts are printed.
            if (dias > 0) sb.append(" ").append(dias).append(" dias em atraso\n");
            sb.append("\n");
            // Null values are left out of the total; the total line is printed only when more than
            // one account is listed.
            if (cr.getValor() != null) total = total.add(cr.getValor());
        }

        if (contas.size() > 1) {
            sb.append(" *Total: R$ ").append(String.format(new java.util.Locale("pt","BR"), "%,.2f", total)).append("*\n\n");
        }

        if (comPix) {
            sb.append(" *Pague via PIX:*\n");
            sb.append("Chave: *").append(cfg.getPixChave()).append("*\n");
            // The optional extra PIX text is appended verbatim under the key.
            if (StringUtils.isNotBlank(cfg.getCobrancaAutomaticaMsgPix())) {
                sb.append(cfg.getCobrancaAutomaticaMsgPix()).append("\n");
            }
            sb.append("\n");
        }

        sb.append("Se ja efetuou o pagamento, desconsidere esta mensagem. \n");
        sb.append("Qualquer duvida, estamos a disposicao!\n");
        sb.append("_Mensagem automatica - GalriNia Sistemas_");

        // The contact link uses the ConfigApp company phone; digits are kept and 55 is prefixed
        // when missing, so "(11) 3333-4444" becomes a wa.me link ending in 551133334444.
        String telEmpresa = config.getTelefoneEmpresa();
        if (telEmpresa != null && !telEmpresa.trim().isEmpty()) {
            String num = telEmpresa.replaceAll("[^0-9]", "");
            if (!num.startsWith("55")) {
                num = "55" + num;
            }
            sb.append("\n\nhttps://wa.me/").append(num);
        }
        
        return sb.toString();
    }

    private void enviarResumoProprietario(WSUtil ws, ConfigAppEntity cfg,
                                          ResultadoCobranca resultado, LocalDate hoje) {
        // Owner number comes from ConfigApp and goes through the same normalization as customer
        // numbers; without a valid one the summary is silently skipped.
        String telefone = normalizarNumero(config.getNumeroProprietario());
        if (telefone == null) {
            log.info("CobrancaAutomatica: telefone do proprietario nao configurado - resumo nao enviado.");
            return;
        }

        // Sections come in fixed order (notified, inadimplentes, no WhatsApp, errors), each with a
        // count and then one bullet per stored entry.
        try {
            var sb = new StringBuilder();
            sb.append(" *Resumo da Cobranca Automatica* - ").append(DataUtil.asString(hoje)).append("\n\n");
            sb.append(" Notificados: ").append(resultado.getClientesNotificados().size()).append("\n");
            if (!resultado.getClientesNotificados().isEmpty()) {
                resultado.getClientesNotificados().forEach(n -> sb.append("   . ").append(n).append("\n"));
            }
            sb.append("\n Inadimplentes (limite atingido): ").append(resultado.getClientesInadimplentes().size()).append("\n");
            if (!resultado.getClientesInadimplentes().isEmpty()) {
                resultado.getClientesInadimplentes().forEach(n -> sb.append("   . ").append(n).append("\n"));
            }
            sb.append("\n Sem WhatsApp: ").append(resultado.getClientesSemWhatsApp().size()).append("\n");
            if (!resultado.getClientesSemWhatsApp().isEmpty()) {
                resultado.getClientesSemWhatsApp().forEach(n -> sb.append("   . ").append(n).append("\n"));
            }
            sb.append("\n Com erro: ").append(resultado.getClientesComErro().size()).append("\n");
            if (!resultado.getClientesComErro().isEmpty()) {
                resultado.getClientesComErro().forEach(n -> sb.append("   . ").append(n).append("\n"));
            }

            var msg = new SendText();
            msg.setNumber(telefone);
            msg.setDelay(1500);
            msg.setText(sb.toString());
            // No client id is passed because the summary is not tied to a customer.
            zapSender.enviar("COBRANCA RESUMO", null, msg);
            log.info("CobrancaAutomatica: resumo enviado para o proprietario.");

        } catch (Exception e) {
            // Errors are only logged, so a failed summary never changes the result returned by
            // executar.
            log.warn("CobrancaAutomatica: erro ao enviar resumo para proprietario: {}", e.getMessage());
        }
    }

    /**
     * Unlike executar, this works with a missing configuration entity, falling back to a sample
     * company name and omitting PIX.
     */
    public void enviarMensagemTeste() {
        var cfg      = configAppService.buscarEntidade().orElse(null);
        String telefone = normalizarNumero(config.getNumeroProprietario());

        if (telefone == null) {
            // Fails fast with a user-facing message before anything is built or sent.
            throw new IllegalStateException("Configure o WhatsApp do proprietario em Dados Cadastro.");
        }

        String empresa = StringUtils.defaultIfBlank(cfg != null ? cfg.getNomeFantasia() : null, "Empresa Exemplo");
        boolean comPix = cfg != null && StringUtils.isNotBlank(cfg.getPixChave());
        String  pixChave = cfg != null ? StringUtils.defaultString(cfg.getPixChave()) : "";

        // Customer, titles, dates and amounts are fixed sample text; only the company name and PIX
        // lines come from configuration.
        var sb = new StringBuilder();
        sb.append(" *[MENSAGEM DE TESTE - Cobranca Automatica]*\n\n");
        sb.append("Ola *Joao da Silva*, tudo bem? \n\n");
        sb.append("Aqui e da *").append(empresa).append("*.\n");
        sb.append("Passamos para informar que voce possui 2 contas em aberto:\n\n");
        sb.append(" *Titulo/Duplicata 001/2026*\n");
        sb.append(" Valor: R$ 350,00\n");
        sb.append(" Vencimento: 10/01/2026\n");
        sb.append(" 13 dias em atraso\n\n");
        sb.append(" *Titulo/Duplicata 002/2026*\n");
        sb.append(" Valor: R$ 350,00\n");
        sb.append(" Vencimento: 10/02/2026\n");
        sb.append(" 41 dias em atraso\n\n");
        sb.append(" *Total: R$ 700,00*\n\n");

        if (comPix) {
            sb.append(" *Pague via PIX:*\n");
            sb.append("Chave: *").append(pixChave).append("*\n");
            if (cfg != null && StringUtils.isNotBlank(cfg.getCobrancaAutomaticaMsgPix())) {
                sb.append(cfg.getCobrancaAutomaticaMsgPix()).append("\n");
            }
            sb.append("\n");
        }

        sb.append("Se ja efetuou o pagamento, desconsidere esta mensagem. \n");
        sb.append("Qualquer duvida, estamos a disposicao!\n");
        sb.append("_Mensagem automatica - GalriNia Sistemas_");

        var msg = new SendText();
        msg.setNumber(telefone);
        msg.setDelay(1500);
        msg.setText(sb.toString());
        // Runtime exceptions pass through unchanged, while checked exceptions are wrapped in
        // IllegalStateException keeping the original as cause.
        try {
            zapSender.enviar("TESTE COBRANCA", null, msg);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Falha ao enviar mensagem de teste: " + e.getMessage(), e);
        }
        log.info("CobrancaAutomatica: mensagem de teste enviada para {}.", telefone);
    }

    /**
     * Normaliza o número para o formato 55 + DDD + número.
     * Remove caracteres não numéricos e adiciona o 9 se necessário (celular 8 dígitos).
     *
     * @param numero número bruto
     * @return Número normalizado ou null se inválido
     */
    private String normalizarNumero(String numero) {
        // Blank or null input yields null, which callers treat as "no usable phone".
        if (StringUtils.isBlank(numero)) return null;

        // Remove tudo que não é dígito
        numero = numero.replaceAll("[^0-9]", "");

        // Fewer than 10 digits cannot hold area code plus an 8-digit number, so it is rejected.
        if (numero.length() < 10) return null;

        // Adiciona código do país se ausente
        if (!numero.startsWith("55") || numero.length() <= 11) {
            // A number of 11 or fewer digits is prefixed even if it already starts with 55, as
            // area code 55 exists; "5598765432" (10 digits) becomes "555598765432".
            numero = "55" + numero;
        }

        // Formato: 55 + DDD (2 dígitos) + número
        // Celular com 9 dígitos: 55 + 2 + 9XXXXXXXX = 13 dígitos
        // Celular com 8 dígitos (faltando o 9): adiciona o 9
        String ddd    = numero.substring(2, 4);
        // Trace: "(11) 8765-4321" gives "1187654321", then "551187654321", area "11", rest
        // "87654321"; the 8-digit rest gets a leading 9, returning "5511987654321". A 13-digit
        // "5511987654321" passes through unchanged.
        String restante = numero.substring(4);

        if (restante.length() == 8) {
            restante = "9" + restante;
        }

        return "55" + ddd + restante;
    }

    /**
     * Single constructor, so Spring injects all six dependencies through it.
     */
    public CobrancaAutomaticaService(final ContaReceberRepository contaReceberRepository, final NotificacaoCobrancaHistoricoRepository historicoRepository, final ClienteRepository clienteRepository, final ConfigApp config, final ConfigAppService configAppService, final ZapSender zapSender) {
        this.contaReceberRepository = contaReceberRepository;
        this.historicoRepository = historicoRepository;
        this.clienteRepository = clienteRepository;
        this.config = config;
        this.configAppService = configAppService;
        this.zapSender = zapSender;
    }
}
