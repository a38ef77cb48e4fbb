package com.galrinia.motor.integracao;

import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

/**
 * Interface Feign para envio de mensagens via Evolution API.
 *
 * <p>Usa {@link SendText} e {@link SendTextResponse} tipados. O token
 * vai no header {@code apikey}.</p>
 */
public interface WSUtil {

    @RequestLine("POST /message/sendText/{instance}")
    @Headers({
            "Content-Type: application/json;charset=UTF-8",
            "apikey: {apiKey}"
    })
    SendTextResponse sendText(@Param("instance") String instance,
                                @Param("apiKey") String apiKey,
                                SendText message);
}
