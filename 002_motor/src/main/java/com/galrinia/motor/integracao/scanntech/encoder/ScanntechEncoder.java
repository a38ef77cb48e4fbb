package com.galrinia.motor.integracao.scanntech.encoder;

import com.galrinia.motor.util.genson.GensonUtil;

import feign.RequestTemplate;
import feign.codec.EncodeException;
import feign.codec.Encoder;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Escreve o corpo das requisições à Scanntech como JSON (Genson do projeto, sem nulos).
 */
public class ScanntechEncoder implements Encoder {

    @Override
    public void encode(Object object, Type bodyType, RequestTemplate template) throws EncodeException {
        template.body(GensonUtil.getGenson().serialize(object).getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }
}
