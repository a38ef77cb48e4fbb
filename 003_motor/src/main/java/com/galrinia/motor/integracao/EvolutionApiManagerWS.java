/*
 * Declares the Feign contract for the Evolution API instance endpoints. Each method maps to one
 * HTTP verb and path. Feign fills the {name} placeholders in the path and in the apikey header
 * from the @Param arguments of the same name. EvolutionApiManager builds the implementation with a
 * Jackson encoder and decoder, so an unannotated argument is sent as the JSON body and responses
 * are decoded into the return types.
 */
package com.galrinia.motor.integracao;

import com.galrinia.motor.integracao.dto.envio.CreateInstanceRequest;
import com.galrinia.motor.integracao.dto.retorno.ConnectQrResponse;
import com.galrinia.motor.integracao.dto.retorno.ConnectionStateResponse;
import com.galrinia.motor.integracao.dto.retorno.CreateInstanceResponse;
import com.galrinia.motor.integracao.dto.retorno.FetchInstanceResponse;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;

/**
 * Cliente Feign da Evolution API — métodos de gerenciamento de
 * instâncias: criar, verificar estado, gerar QR code, listar,
 * deslogar e deletar.
 *
 * <p>O envio de mensagens fica em {@link WSUtil}. A autenticação vai
 * no header {@code apikey}.</p>
 */
public interface EvolutionApiManagerWS {

    @RequestLine("POST /instance/create")
    @Headers({"Content-Type: application/json", "apikey: {globalApikey}"})
    CreateInstanceResponse criarInstancia(
            @Param("globalApikey") String globalApikey,
            CreateInstanceRequest request);

    @RequestLine("GET /instance/connectionState/{instanceName}")
    @Headers({"Content-Type: application/json", "apikey: {apikey}"})
    ConnectionStateResponse connectionState(
            @Param("apikey") String apikey,
            @Param("instanceName") String instanceName);

    @RequestLine("GET /instance/connect/{instanceName}")
    @Headers({"Content-Type: application/json", "apikey: {apikey}"})
    ConnectQrResponse obterQrCode(
            @Param("apikey") String apikey,
            @Param("instanceName") String instanceName);

    @RequestLine("GET /instance/fetchInstances")
    @Headers({"Content-Type: application/json", "apikey: {apikey}"})
    List<FetchInstanceResponse> listarInstancias(@Param("apikey") String apikey);

    /**
     * With a void return the response body is ignored; a non-2xx status surfaces as a Feign
     * exception.
     */
    @RequestLine("DELETE /instance/logout/{instanceName}")
    @Headers({"Content-Type: application/json", "apikey: {apikey}"})
    void deslogar(
            @Param("apikey") String apikey,
            @Param("instanceName") String instanceName);

    @RequestLine("DELETE /instance/delete/{instanceName}")
    @Headers({"Content-Type: application/json", "apikey: {globalApikey}"})
    void deletar(
            @Param("globalApikey") String globalApikey,
            @Param("instanceName") String instanceName);
}
