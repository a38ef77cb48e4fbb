package com.galrinia.motor.integracao.scanntech.log;

import feign.Logger;
import feign.Request;
import feign.Response;
import feign.Util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.slf4j.LoggerFactory;

/**
 * Implementação do logger do Feign, responsável por registrar as chamadas
 * no log e também repassar as informações da integração (método, URL, corpo da requisição,
 * status, corpo da resposta, duração e falha de conexão) ao CapturaHttp.
 */
public class LogBean extends Logger {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(LogBean.class);

    @Override
    protected void log(String configKey, String format, Object... args) {

        try {

            log.debug("Feign [{}] {}", configKey, String.format(format, args));

        } catch (RuntimeException e) {

            log.debug("Feign [{}] {}", configKey, format);

        }

    }

    /**
     * Registra a requisição HTTP antes do envio. Chamado pelo próprio Feign,
     * na mesma thread que o cliente (ScannTechUtils), portanto captura os
     * dados para vincular ao log de envio.
     */
    @Override
    protected void logRequest(String configKey, Level logLevel, Request request) {

        Charset charset = request.charset() != null ? request.charset() : StandardCharsets.UTF_8;

        CapturaHttp.requisicao(
                request.httpMethod().name(),
                request.url(),
                request.body() != null ? new String(request.body(), charset) : null
        );

        super.logRequest(configKey, logLevel, request);
    }

    /**
     * Lê o corpo da resposta (o qual só se lê uma vez) para poder registrá-lo
     * e ainda devolver ao cliente. Captura status, corpo e duração para o log
     * de envio gravado no Dados.
     */
    @Override
    protected Response logAndRebufferResponse(String configKey, Level logLevel, Response response,
                                              long elapsedTime) throws IOException {

        Response rebufferizada = super.logAndRebufferResponse(configKey, logLevel, response, elapsedTime);

        if (rebufferizada.body() == null) {
            CapturaHttp.resposta(rebufferizada.status(), null, elapsedTime);
            return rebufferizada;
        }

        byte[] corpo = Util.toByteArray(rebufferizada.body().asInputStream());
        CapturaHttp.resposta(rebufferizada.status(), new String(corpo, StandardCharsets.UTF_8), elapsedTime);

        return rebufferizada.toBuilder().body(corpo).build();
    }

    /**
     * Chamado quando a requisição falha antes de gerar uma resposta — por
     * exemplo, sem conexão (ConnectException), tempo esgotado (SocketTimeoutException)
     * ou outro problema de rede. É a condição para tentar a próxima URL.
     * A descrição da falha fica gravada no Dados para o log de envio.
     */
    @Override
    protected IOException logIOException(String configKey, Level logLevel, IOException ioe, long elapsedTime) {

        CapturaHttp.falhaConexao(ioe.getClass().getSimpleName() + ": " + ioe.getMessage(), elapsedTime);

        return super.logIOException(configKey, logLevel, ioe, elapsedTime);
    }

}
