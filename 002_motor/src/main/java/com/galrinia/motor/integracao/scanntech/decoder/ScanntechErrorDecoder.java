/*
 * Feign error decoder that turns Scanntech error responses into exceptions. decode reads the body
 * once into a string, then picks a path by HTTP status. Known codes go through converterErro,
 * which prefers the server's own message parsed as ErroResponse and falls back to a fixed
 * Portuguese message; 200 and unlisted codes parse the body directly. When nothing usable can be
 * built, or reading the body throws, it falls back to Feign's standard errorStatus exception.
 */
package com.galrinia.motor.integracao.scanntech.decoder;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.JsonBindingException;
import com.galrinia.motor.integracao.scanntech.dto.ErroResponse;
import com.galrinia.motor.integracao.scanntech.excessoes.ScanntechExcecao;

import feign.FeignException;
import feign.Response;
import feign.codec.ErrorDecoder;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanntechErrorDecoder implements ErrorDecoder {
    private static final Logger log = LoggerFactory.getLogger(ScanntechErrorDecoder.class);

    /**
     * The exception is returned rather than thrown, as the ErrorDecoder contract expects; Feign
     * then throws it to the caller.
     */
    public Exception decode(String methodKey, Response response) {
        try {
            // A new Genson is built on each call; it skips nulls and does not treat dates as
            // timestamps.
            Genson genson = new GensonBuilder()
                    .setSkipNull(true)
                    .useDateAsTimestamp(false)
                    .create();

            // The body stream is consumed here, so every later branch works from this string; with
            // no body, the string becomes a synthetic status note, which carries no server
            // message.
            String toString = "";
            if (response.body() != null) {
                toString = IOUtils.toString(response.body().asInputStream(), "UTF-8");
            } else {
                toString = "Código :" + response.status() +
                        " | Sem informações no retorno";
            }

            int status = response.status();

            switch (status) {
                // A 200 reaching the error decoder becomes a ScanntechExcecao only when the body
                // holds a non-blank message, and that exception carries the message alone with no
                // status code; otherwise Feign's default exception is returned.
                case 200 -> {
                    ErroResponse errorResponse = genson.deserialize(toString, ErroResponse.class);
                    if (errorResponse != null && StringUtils.isNotBlank(errorResponse.getMessage())) {
                        String message = errorResponse.getMessage();
                        ScanntechExcecao exception = new ScanntechExcecao(message);
                        exception.setErro(errorResponse);
                        return exception;
                    }
                    return FeignException.errorStatus(methodKey, response);
                }
                case 400 -> {
                    String message = "400 - Dados enviado de maneira errada " + toString;
                    return converterErro(status, message, toString);
                }
                case 401 -> {
                    String message = "401 - Sem permissão de acesso " + toString;
                    return converterErro(status, message, toString);
                }
                case 403 -> {
                    String message = "403 - Acesso negado: " + toString;
                    return converterErro(status, message, toString);
                }
                case 404 -> {
                    String message = "404 - Solicitação incorreta: " + toString;
                    return converterErro(status, message, toString);
                }
                case 405 -> {
                    // Unlike most branches, the 405 and 429 texts leave out the body, though
                    // converterErro still checks the body for a server message first.
                    String message = "405 - Método não permitido: O WebMethod que você está chamando não da suporte " +
                            "para esse tipo de operação.";
                    return converterErro(status, message, toString);
                }
                case 409 -> {
                    String message = "409 - Conflito ao processar a solicitação: " + toString;
                    return converterErro(status, message, toString);
                }
                case 429 -> {
                    String message = "429 - Muitas requisições sumultaneas, é necessário aguardar 3 segundos entre uma e outra\n";
                    return converterErro(status, message, toString);
                }
                case 500 -> {
                    String message = "500 - Existem campos que não podem ser nulos\n" + toString;
                    return converterErro(status, message, toString);
                }
                // Any other status yields a ScanntechExcecao whenever the body deserializes to a
                // non-null ErroResponse, even one without a message; a null result or a binding
                // failure falls through to Feign's default exception below.
                default -> {
                    try {
                        // O corpo já foi lido acima, em toString.
                        ErroResponse erro = genson.deserialize(toString, ErroResponse.class);
                        if (erro != null) {
                            ScanntechExcecao excessao = new ScanntechExcecao("Código : " + status +
                                    " | Erro não identificado", status);
                            excessao.setErro(erro);
                            return excessao;
                        }
                    } catch (JsonBindingException ignored){
                        log.error("Não foi possivel identificar o toString do PedidoMobile\nStatus : " +
                                response.status());
                    }
                }
            }
        } catch (Exception ex) {
            // Catches failures such as an IOException while reading the body or a Genson error in
            // the 200 branch, so decode returns Feign's default exception instead of propagating
            // them.
            log.error("Erro ao decodificar a resposta do Scanntech", ex);
        }
        return FeignException.errorStatus(methodKey, response);
    }
    /**
     * For status 404 and a body whose ErroResponse message is "x", it returns a ScanntechExcecao
     * with the text "Código : 404 | Mensagem : x" and code 404. A blank or missing message, or a
     * body Genson cannot read, yields the fixed msg with the same code.
     */
    private Exception  converterErro(int codigo, String msg, String toString) {
        try {
            Genson genson = new GensonBuilder()
                    .setSkipNull(true)
                    .useDateAsTimestamp(false)
                    .create();

            ErroResponse errorResponse = genson.deserialize(toString, ErroResponse.class);
            if (errorResponse != null && StringUtils.isNotBlank(errorResponse.getMessage())) {
                String message = errorResponse.getMessage();
                ScanntechExcecao exception = new ScanntechExcecao("Código : " + codigo +
                        " | Mensagem : " + message, codigo);
                exception.setErro(errorResponse);
                return exception;
            } else {
                return new ScanntechExcecao(msg, codigo);
            }
        } catch (Exception e) {
            log.error("Erro ao converter a mensagem de erro", e);
            return new ScanntechExcecao(msg, codigo);
        }
    }
}
