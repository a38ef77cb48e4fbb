/*
 * Wraps the Evolution API instance endpoints for the rest of the motor. Each public operation gets
 * a Feign client from client(), sends the request with a key taken from the shared ConfigApp bean,
 * and turns any exception into a log entry plus a null or false result, so no exception leaves
 * these methods. Connection state, QR code and logout use the instance token. Creating, listing
 * and deleting instances use globalApikey(). Clients are cached per API URL in a static map shared
 * by every instance of this class.
 */
package com.galrinia.motor.integracao;

import com.galrinia.motor.integracao.dto.envio.CreateInstanceRequest;
import com.galrinia.motor.integracao.dto.retorno.ConnectQrResponse;
import com.galrinia.motor.integracao.dto.retorno.ConnectionStateResponse;
import com.galrinia.motor.integracao.dto.retorno.CreateInstanceResponse;
import com.galrinia.motor.integracao.dto.retorno.FetchInstanceResponse;
import com.galrinia.motor.model.ConfigApp;

import feign.Feign;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.slf4j.Slf4jLogger;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Fachada de alto nível sobre a Evolution API.
 *
 * <p>Internamente conversa via {@link EvolutionApiManagerWS} (Feign) e
 * retorna DTOs tipados. Em caso de erro, registra no log e devolve
 * {@code null}/{@code false}.</p>
 */
@Service
public class EvolutionApiManager {

    private static final Logger log = LoggerFactory.getLogger(EvolutionApiManager.class);

    /** Cache global de clientes Feign por URL da API. */
    private static final ConcurrentHashMap<String, EvolutionApiManagerWS> CLIENT_CACHE
            = new ConcurrentHashMap<>();

    /**
     * Read on every call for the URL and the tokens, so its current values decide which client and
     * key are used.
     */
    @Autowired
    private ConfigApp config;

    // ============================================================
    // INFRA
    // ============================================================

    private EvolutionApiManagerWS client() {
        // Builds a Jackson-based client only the first time a URL is seen and reuses it
        // afterwards; a different URL gets its own client. ConcurrentHashMap rejects a null key,
        // so a null URL throws here, and the calling operation catches it.
        return CLIENT_CACHE.computeIfAbsent(config.getUrlApi(),
                url -> Feign.builder()
                        .encoder(new JacksonEncoder())
                        .decoder(new JacksonDecoder())
                        .logger(new Slf4jLogger(EvolutionApiManagerWS.class))
                        .logLevel(feign.Logger.Level.BASIC)
                        .target(EvolutionApiManagerWS.class, url));
    }

    /**
     * Drops every cached client, including clients for URLs no longer configured; the next
     * operation builds a fresh one from the current URL.
     */
    public void invalidarCache() {
        CLIENT_CACHE.clear();
    }

    // ============================================================
    // OPERAÇÕES
    // ============================================================

    /**
     * Verifica se a instância está conectada.
     */
    public boolean isConectado(String instanceName) {
        try {
            ConnectionStateResponse resp = client().connectionState(config.getTokenApi(), instanceName);
            // True only when a body came back and reports connected; a null body or any failure
            // gives false, so false covers both disconnected and unreachable.
            return resp != null && resp.isConnected();
        } catch (Exception e) {
            log.warn("Erro ao verificar estado de conexão: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Estado bruto da conexão.
     */
    public ConnectionStateResponse verificarEstado(String instanceName) {
        // Unlike isConectado this returns the raw response, so null means either a failure or no
        // body.
        try {
            return client().connectionState(config.getTokenApi(), instanceName);
        } catch (Exception e) {
            log.warn("Erro ao verificar estado: {}", e.getMessage());
            return null;
        }
    }

    public ConnectQrResponse obterQrCode(String instanceName) {
        try {
            // Authorised with the instance token rather than the global key.
            return client().obterQrCode(config.getTokenApi(), instanceName);
        } catch (Exception e) {
            log.warn("Erro ao obter QR code: {}", e.getMessage());
            return null;
        }
    }

    public CreateInstanceResponse criarInstancia(String instanceName) {
        try {
            // The instance is registered with the same tokenApi value that connectionState,
            // obterQrCode and deslogar later send, and it requests a QR code on creation.
            CreateInstanceRequest req = CreateInstanceRequest.builder()
                    .instanceName(instanceName)
                    .token(config.getTokenApi())
                    .qrcode(true)
                    .integration("WHATSAPP-BAILEYS")
                    .build();
            // Creation is authorised with globalApikey(), not the instance token.
            return client().criarInstancia(globalApikey(), req);
        } catch (Exception e) {
            log.error("Erro ao criar instância '{}': {}", instanceName, e.getMessage());
            return null;
        }
    }

    /**
     * Lista todas as instâncias da Evolution, registrando cada uma no log
     * (instanceName, ownerJid, status e campos extras).
     */
    public List<FetchInstanceResponse> listarInstancias() {
        try {
            // Authorised with globalApikey(). A null list logs nothing and is returned as an empty
            // list, while an exception returns null, so callers must handle both.
            List<FetchInstanceResponse> lista = client().listarInstancias(globalApikey());
            if (lista != null) {
                lista.forEach(i -> log.info("[INSTANCIA] name={} ownerJid={} status={} extras={}",
                        i.getInstanceName(),
                        i.getOwnerJid(),
                        i.getStatus(),
                        i.getExtraFields()));
            }
            return lista != null ? lista : Collections.emptyList();
        } catch (Exception e) {
            log.warn("Erro ao listar instâncias: {}", e.getMessage());
            return null;
        }
    }

    public boolean deslogar(String instanceName) {
        try {
            // Success means only that the call did not throw; no response is read.
            client().deslogar(config.getTokenApi(), instanceName);
            return true;
        } catch (Exception e) {
            log.warn("Erro ao deslogar instância '{}': {}", instanceName, e.getMessage());
            return false;
        }
    }

    public boolean deletar(String instanceName) {
        try {
            // Same rule as deslogar, but authorised with the global key.
            client().deletar(globalApikey(), instanceName);
            return true;
        } catch (Exception e) {
            log.warn("Erro ao deletar instância '{}': {}", instanceName, e.getMessage());
            return false;
        }
    }

    /**
     * Usa o token global, com fallback para o token da instância caso
     * o global não esteja configurado.
     */
    private String globalApikey() {
        // Example: a global token of "   " trims to empty, so the instance token is returned; a
        // null global token gives the same result.
        String g = config.getGlobalTokenApi();
        return g != null && !g.trim().isEmpty() ? g : config.getTokenApi();
    }
}
