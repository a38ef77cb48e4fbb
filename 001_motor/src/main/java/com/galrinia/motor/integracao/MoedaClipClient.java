/*
 * Sends sale and fiscal batches to the Moeda Clip API and checks that it answers, all through the
 * private executar. executar builds each request from the shared ConfigApp, sends it, and returns
 * the sent JSON with the 2xx body or throws MoedaClipException. enviarVendas and enviarFiscal hand
 * back the raw Chamada so callers can store what went and came back, then parse it with
 * interpretarIngest; ping parses at once. A missing response, an interruption, 5xx, 401, 403, 408
 * and 429 are flagged indisponivel; any other status or an unparsable body counts as a refusal of
 * the data.
 */
package com.galrinia.motor.integracao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrinia.motor.integracao.dto.FiscalDTO;
import com.galrinia.motor.integracao.dto.IngestResponse;
import com.galrinia.motor.integracao.dto.PingResponse;
import com.galrinia.motor.integracao.dto.SaleDTO;
import com.galrinia.motor.model.ConfigApp;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Cliente HTTP da API Moeda Clip: GET {apiUrl}/ping, POST {apiUrl}/sales e POST {apiUrl}/fiscal,
 * com o token da empresa no header Authorization (Bearer). URL e token são lidos da ConfigApp a
 * cada chamada, então o "Testar API" vale sem gravar.
 */
@Service
public class MoedaClipClient {

    private static final Logger log = LoggerFactory.getLogger(MoedaClipClient.class);
    /**
     * The same 30 seconds bounds the TCP connect, set on the client, and each whole request, set
     * on every builder.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private final ConfigApp config;
    /**
     * One default ObjectMapper both serializes the DTO lists and parses every response body; the
     * ignoreUnknown setting on the response DTOs keeps extra fields from failing a parse.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * A single HttpClient is reused for every call; only its connect timeout is configured here.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    public MoedaClipClient(ConfigApp config) {
        this.config = config;
    }

    /** Uma chamada feita: o JSON enviado e o corpo recebido. */
    public static class Chamada {
        private final String payload;
        private final String resposta;

        public Chamada(String payload, String resposta) {
            this.payload = payload;
            this.resposta = resposta;
        }

        public String getPayload() {
            return payload;
        }

        public String getResposta() {
            return resposta;
        }
    }

    /**
     * A 2xx body that does not parse as PingResponse is thrown from ler with status 200 and
     * indisponivel false.
     */
    public PingResponse ping() throws MoedaClipException {
        Chamada chamada = executar("GET", "/ping", null);
        return ler(chamada.getResposta(), PingResponse.class);
    }

    /**
     * The whole list goes as one JSON array in one POST, so an empty list is sent as []; the body
     * is not parsed here, which leaves that to interpretarIngest.
     */
    public Chamada enviarVendas(List<SaleDTO> vendas) throws MoedaClipException {
        return executar("POST", "/sales", toJson(vendas));
    }

    public Chamada enviarFiscal(List<FiscalDTO> fiscais) throws MoedaClipException {
        return executar("POST", "/fiscal", toJson(fiscais));
    }

    /**
     * Only meaningful for a Chamada from a 2xx reply, since executar throws on any other status; a
     * body that is not IngestResponse JSON throws with status 200.
     */
    public IngestResponse interpretarIngest(Chamada chamada) throws MoedaClipException {
        return ler(chamada.getResposta(), IngestResponse.class);
    }

    /**
     * A serialization failure surfaces as an unchecked IllegalArgumentException rather than
     * MoedaClipException, so it is counted neither as a refusal nor as unavailability.
     */
    public String toJson(Object objeto) {
        try {
            return mapper.writeValueAsString(objeto);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Objeto não serializável: " + e.getMessage(), e);
        }
    }

    private Chamada executar(String metodo, String caminho, String json) throws MoedaClipException {
        // Trims the URL and strips every trailing slash so the path joins with exactly one slash;
        // a URL ending in "/api//" becomes one ending in "/api", and ping then goes to
        // ".../api/ping". A null URL gives an empty base.
        String base = config.getApiUrl() != null ? config.getApiUrl().trim().replaceAll("/+$", "") : "";
        HttpRequest.Builder req;
        // URI.create throws IllegalArgumentException on malformed text, and the request builder
        // does the same for a URI without an http or https scheme, such as the bare path an empty
        // base gives; both map to status 0 and indisponivel false.
        try {
            req = HttpRequest.newBuilder(URI.create(base + caminho)).timeout(TIMEOUT)
                    .header("Accept", "application/json")
                    .header("Authorization", "Bearer " + (config.getApiToken() != null ? config.getApiToken().trim() : ""));
        } catch (IllegalArgumentException e) {
            throw new MoedaClipException("URL da API inválida: " + base, 0, null, false);
        }
        // Only the POST calls carry a body and Content-Type; ping passes null and goes out with
        // noBody.
        if (json != null) {
            req.header("Content-Type", "application/json; charset=UTF-8")
                    .method(metodo, HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8));
        } else {
            req.method(metodo, HttpRequest.BodyPublishers.noBody());
        }
        HttpResponse<String> resp;
        try {
            resp = http.send(req.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            // send clears the interrupt flag when it throws, so it is set again for the calling
            // thread to see; the call is marked unavailable, not refused.
            Thread.currentThread().interrupt();
            throw new MoedaClipException("Chamada interrompida", 0, null, true);
        } catch (Exception e) {
            log.warn("Moeda Clip {} {} sem resposta: {}", metodo, caminho, e.toString());
            throw new MoedaClipException("Sem resposta da API: " + e, 0, null, true);
        }
        int status = resp.statusCode();
        log.info("Moeda Clip {} {} -> HTTP {}", metodo, caminho, status);
        // Any 2xx is success whatever the body's ok field says; the body is read later through
        // interpretarIngest or ler.
        if (status >= 200 && status < 300) {
            return new Chamada(json, resp.body());
        }
        // Token recusado (401/403) vale para qualquer lote: para o ciclo como indisponibilidade,
        // em vez de isolar venda a venda como numa recusa de dados.
        boolean indisponivel = status >= 500 || status == 401 || status == 403 || status == 408 || status == 429;
        // For example, 400 or 422 gives indisponivel false and 503 or 429 gives true; the full
        // body travels in the exception, while the message carries only the extracted error text.
        throw new MoedaClipException("HTTP " + status + ": " + erroDoCorpo(resp.body()), status, resp.body(), indisponivel);
    }

    /**
     * Uses the error field when the body parses as IngestResponse and that field is set; an empty,
     * non-JSON or error-less body gives the raw body text instead.
     */
    private String erroDoCorpo(String corpo) {
        try {
            IngestResponse r = mapper.readValue(corpo, IngestResponse.class);
            return r.getError() != null ? r.getError() : corpo;
        } catch (Exception e) {
            return corpo;
        }
    }

    /**
     * Shared by ping and interpretarIngest; any parse failure becomes status 200 with the body
     * attached and indisponivel false.
     */
    private <T> T ler(String corpo, Class<T> tipo) throws MoedaClipException {
        try {
            return mapper.readValue(corpo, tipo);
        } catch (Exception e) {
            throw new MoedaClipException("Resposta inválida da API: " + e.getMessage(), 200, corpo, false);
        }
    }
}
