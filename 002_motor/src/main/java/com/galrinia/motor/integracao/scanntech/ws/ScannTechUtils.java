/*
 * Sends sales and closings to Scanntech and queries its promotions and resend requests through
 * Feign clients, one client per base URL. Each public method hands a lambda to executar, which
 * starts the thread-local HTTP capture, picks the active URL, calls the client with a Basic token
 * and turns failures into ScanntechExcecao. In its finally block it moves to the next URL on a
 * connection failure, writes the send log when a record is given, and clears the capture. The
 * active URL, the clients and the token are cached across calls and shared by all threads.
 */
package com.galrinia.motor.integracao.scanntech.ws;

import com.galrinia.motor.integracao.scanntech.decoder.ScanntechDecoder;
import com.galrinia.motor.integracao.scanntech.decoder.ScanntechErrorDecoder;
import com.galrinia.motor.integracao.scanntech.dto.CaixaScanntech;
import com.galrinia.motor.integracao.scanntech.dto.PromotionResponse;
import com.galrinia.motor.integracao.scanntech.dto.ScanntehReenvioDTO;
import com.galrinia.motor.integracao.scanntech.dto.TicketScanntech;
import com.galrinia.motor.integracao.scanntech.encoder.ScanntechEncoder;
import com.galrinia.motor.integracao.scanntech.excessoes.ScanntechExcecao;
import com.galrinia.motor.integracao.scanntech.log.CapturaHttp;
import com.galrinia.motor.integracao.scanntech.log.LogBean;
import com.galrinia.motor.model.ScanntechEnvioLog;
import com.galrinia.motor.service.ScanntechEnvioLogService;
import com.galrinia.motor.util.EthernetUtil;

import feign.Feign;
import feign.FeignException;
import feign.Request;
import feign.Retryer;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("file:${user.dir}/config.properties")
public class ScannTechUtils {

    private static final Logger log = LoggerFactory.getLogger(ScannTechUtils.class);

    /** Timeout de conexao e leitura. */
    private static final int TIMEOUT_MS = 5000;

    /** Intervalo para reavaliar qual URL esta acessivel (evita ping a cada chamada). */
    private static final long URL_CACHE_MS = 5 * 60 * 1000;

    @Value("${scanntecth.usuario}")
    private String usuario;

    @Value("${scanntecth.senha}")
    private String senha;

    @Value("${scanntecth.empresa}")
    private String empresa;

    @Value("${scanntecth.local}")
    private String local;

    /**
     * url_1 is pinged first and is also the URL used when none of the three answers the ping.
     */
    @Value("${scanntecth.url_1}")
    private String url_1;

    @Value("${scanntecth.url_2}")
    private String url_2;

    @Value("${scanntecth.url_3}")
    private String url_3;

    /**
     * Only used by executar when a send record is passed, that is, for sales and closings.
     */
    private final ScanntechEnvioLogService envioLogService;

    /**
     * Consulta as promocoes aceitas do local.
     */
    public PromotionResponse consultarPromocoes() throws ScanntechExcecao {
        // Goes through executar without a record, so queries are logged but never written to the
        // send log.
        return executar("consultarPromocoes", (ws, token) -> ws.promocoesAceitas(token, empresa, local));
    }

    /**
     * Consulta as promocoes aceitas do local (API v2).
     */
    public PromotionResponse consultarPromocoesPorPagamento() throws ScanntechExcecao {
        return executar("consultarPromocoesPorPagamento", (ws, token) -> ws.promocoesAceitasPorPag(token, empresa, local));
    }

    public List<ScanntehReenvioDTO> consultaReenvioMovimento() throws ScanntechExcecao {
        List<ScanntehReenvioDTO> registros = executar("consultaReenvioMovimento",
                (ws, token) -> ws.consultaReenvioMovimento(token, empresa, local));
        // A null decoded body becomes an empty list, so callers never receive null.
        return Optional.ofNullable(registros).orElse(Collections.emptyList());
    }

    public List<ScanntehReenvioDTO> consultaReenvioFechamento() throws ScanntechExcecao {
        List<ScanntehReenvioDTO> registros = executar("consultaReenvioFechamento",
                (ws, token) -> ws.consultaReenvioFechamento(token, empresa, local));
        return Optional.ofNullable(registros).orElse(Collections.emptyList());
    }

    public void enviarVenda(Long idVenda, Integer caixa, TicketScanntech body) throws ScanntechExcecao {

        // The record type is CANCELAMENTO for a cancellation and VENDA otherwise; dataMovimento
        // stays null when the ticket has no fecha.
        ScanntechEnvioLog registro = ScanntechEnvioLog.builder()
                .tipo(body.isCancelacion() ? "CANCELAMENTO" : "VENDA")
                .idVenda(idVenda)
                .numeroCaixa(caixa)
                .numero(body.getNumero())
                .dataMovimento(body.getFecha() != null ? body.getFecha().toLocalDate() : null)
                .build();

        // The WS method is void, so the lambda returns null only to satisfy BiFunction; the label
        // carries sale number and caixa to tell log lines apart.
        executar("enviarVenda [venda " + body.getNumero() + ", caixa " + caixa + "]", registro,
                (ws, token) -> {ws.enviarVenda(token, empresa, local, caixa, body); return null;});
    }

    public void enviarCaixa(Integer caixa, CaixaScanntech body) throws ScanntechExcecao {

        ScanntechEnvioLog registro = ScanntechEnvioLog.builder()
                .tipo("FECHAMENTO")
                .numeroCaixa(caixa)
                .dataMovimento(body.getFechaVentas())
                .build();

        executar("enviarCaixa [caixa " + caixa + "]", registro,
                (ws, token) -> {ws.enviarCaixa(token, empresa, local, caixa, body); return null;});
    }

    /**
     * Chama o WS sem gravar o log de envio e, se o erro for de conexão, passa a
     * próxima chamada para a próxima URL — sempre em ordem circular (1 -> 2 -> 3 -> 1...).
     */
    private <T> T executar(String operacao, BiFunction<ScannTechWS, String, T> chamada) throws ScanntechExcecao {
        // A null record skips the send log in the finally block.
        return executar(operacao, null, chamada);
    }

    /**
     * Versão com registro: quando {@code registro} é informado, grava o log
     * de envio com os dados HTTP capturados e a mensagem de erro,
     * independentemente do sucesso da operação.
     */
    private <T> T executar(String operacao, ScanntechEnvioLog registro,
                           BiFunction<ScannTechWS, String, T> chamada) throws ScanntechExcecao {
        log.info("Scanntech >> {} (empresa {}, local {})", operacao, empresa, local);
        // Must run before the call: LogBean fills the capture on this same thread, and its
        // callbacks do nothing when no Dados was started.
        CapturaHttp.iniciar();
        // Read once and kept, so that after a failure the rotation starts from the URL actually
        // used, even if another thread changed urlAtiva meanwhile.
        String url = url();
        String erro = null;
        try {
            T resultado = chamada.apply(cliente(url), token());
            log.info("Scanntech << {} concluida com sucesso", operacao);
            return resultado;
        } catch (UndeclaredThrowableException e) {
            Throwable causa = e.getUndeclaredThrowable();
            erro = causa != null ? causa.getMessage() : e.getMessage();
            log.error("Scanntech << {} falhou: {}", operacao, erro, e);
            if (causa instanceof ScanntechExcecao) {
                throw (ScanntechExcecao) causa;
            }
            throw new ScanntechExcecao(erro);
        } catch (FeignException e) {
            erro = e.getMessage();
            log.error("Scanntech << {} falhou (HTTP {}): {}", operacao, e.status(), e.getMessage(), e);
            throw new ScanntechExcecao(e.getMessage(), Math.max(e.status(), 0));
        } catch (RuntimeException e) {
            erro = e.getClass().getSimpleName() + ": " + e.getMessage();
            throw e;
        } finally {
            // Runs after success and failure alike. Only a falhaConexao set by LogBean (an
            // IOException before any response) triggers rotation; HTTP error statuses do not.
            CapturaHttp.Dados captura = CapturaHttp.atual();
            if (captura != null && captura.getFalhaConexao() != null) {
                passarParaProximaUrl(url);
            }
            if (registro != null) {
                // Written on success too, with erro null and the captured status and body.
                envioLogService.registrar(registro, captura, erro);
            }
            // Cleared last because the log write above still needs the capture; it also keeps
            // stale data off reused threads.
            CapturaHttp.limpar();
        }
    }

    /**
     * Avanca para a proxima URL na ordem das configuradas
     * (scanntecth.url_1 -> url_2 -> url_3 -> url_1…) a cada falha de conexao
     * (timeout, conexao recusada etc.).
     */
    private synchronized void passarParaProximaUrl(String urlComFalha) {
        // Null or blank URLs are dropped, so the rotation cycles over the configured ones only.
        List<String> urls = Stream.of(url_1, url_2, url_3)
                .filter(Objects::nonNull)
                .filter(u -> !u.trim().isEmpty())
                .collect(Collectors.toList());
        // With fewer than two usable URLs there is nothing to switch to, and the current cached
        // URL stays until it expires.
        if (urls.size() < 2) {
            return;
        }
        // Example with [A, B, C]: a failure on C gives index 2, and (2 + 1) % 3 = 0 selects A. An
        // unknown URL gives -1, which also selects the first.
        int indice = urls.indexOf(urlComFalha);
        String proxima = urls.get((indice + 1) % urls.size());
        log.warn("Timeout/falha de conexão em {}; os próximos envios vão por {}", urlComFalha, proxima);
        this.urlAtiva = proxima;
        // Pins the new URL for 300000 ms, so url() skips pinging until then.
        this.urlAtivaExpiraEm = System.currentTimeMillis() + URL_CACHE_MS;
    }

    // Cache dos clientes (um Feign para cada URL) para evitar ter que gerar uma instancia
    // a cada transação de venda, o que causa overhead e o uso de recursos.
    private final Map<String, ScannTechWS> clientePorUrl = new ConcurrentHashMap<>();

    /**
     * computeIfAbsent builds each URL's client once. NEVER_RETRY makes a failed call fail at once,
     * and the next call goes to the rotated URL instead of retrying here; connect and read each
     * time out after 5000 ms.
     */
    private ScannTechWS cliente(String urlBase) {
        return clientePorUrl.computeIfAbsent(urlBase, url ->
                Feign.builder()
                        .encoder(new ScanntechEncoder())
                        .decoder(new ScanntechDecoder())
                        .errorDecoder(new ScanntechErrorDecoder())
                        .logger(new LogBean())
                        .logLevel(feign.Logger.Level.FULL)
                        .retryer(Retryer.NEVER_RETRY)
                        // feign.Request.Options(int connectTimeoutMillis, int readTimeoutMillis)
                        .options(new Request.Options(TIMEOUT_MS, TIMEOUT_MS))
                        .target(ScannTechWS.class, url));
    }

    // Usuário e senha fixos. Gera o token uma única vez e cacheia.
    private volatile String tokenCache;
    /**
     * The token is "Basic " plus the Base64 of usuario:senha in UTF-8, built on first use and
     * reused for the life of the bean.
     */
    private String token() {
        if (tokenCache == null) {
            String usuarioAndSenha = usuario + ":" + senha;
            this.tokenCache = "Basic " + Base64.getEncoder().encodeToString(
                    usuarioAndSenha.getBytes(StandardCharsets.UTF_8));
            log.info("Token de acesso ao serviço Scanntech gerado");
        }
        return tokenCache;
    }

    // url principal e, caso não consiga comunicação, alterna para a url-backup.
    private volatile String urlAtiva;
    private volatile long urlAtivaExpiraEm;
    /**
     * Returns the cached URL while now is before the expiry; otherwise it pings url_1, url_2 and
     * url_3 in that order, takes the first that answers (or url_1 when none does) and caches that
     * choice for five minutes.
     */
    private String url() {
        long agora = System.currentTimeMillis();
        if (urlAtiva != null && agora < urlAtivaExpiraEm) {
            return urlAtiva;
        }
        String escolhida = Stream.of(url_1, url_2, url_3)
                .filter(EthernetUtil::ping)
                .findFirst()
                .orElseGet(() -> {
                    log.warn("Nenhuma das URLs Scanntech respondeu ao teste de conexão, usando URL padrão {}", url_1);
                    return url_1;
                });
        log.info("URL Scanntech ativa: {}", escolhida);
        this.urlAtiva = escolhida;
        this.urlAtivaExpiraEm = agora + URL_CACHE_MS;
        return escolhida;
    }

    public ScannTechUtils(final ScanntechEnvioLogService envioLogService) {
        this.envioLogService = envioLogService;
    }

}
