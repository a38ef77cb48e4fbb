package com.galrinia.motor.integracao.scanntech.ws;

import com.galrinia.motor.integracao.scanntech.dto.CaixaScanntech;
import com.galrinia.motor.integracao.scanntech.dto.PromotionResponse;
import com.galrinia.motor.integracao.scanntech.dto.ScanntehReenvioDTO;
import com.galrinia.motor.integracao.scanntech.dto.TicketScanntech;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;

/**
 * Contrato REST (Feign) da integracao com a Scanntech.
 *
 * Metodos usados: GET e POST.
 * Os parametros de rota e cabecalhos sao preenchidos via @Param.
 */
public interface ScannTechWS {

    /****************************** CONSULTA @Get **********************************/

    /**
     *
     * @param token Basic
     * @return PromotionResponse
     */
    @Headers({"Content-Type: application/json;charset=UTF-8",
              "Authorization: {TOKEN}",
              "pdv-version:2.0.0.12",
              "backEnd-version:2.0.0.12"})
    @RequestLine("GET /pmkt-rest-api/minoristas/{EMPRESA}/locales/{LOCAL}/promocionesConLimitePorTicket?estado=ACEPTADA")
    PromotionResponse promocoesAceitas(
                        @Param("TOKEN") String token,
                        @Param("EMPRESA") String empresa,
                        @Param("LOCAL") String local);

    /**
     *
     * @param token Basic
     * @return PromotionResponse
     */
    @Headers({"Content-Type: application/json;charset=UTF-8",
              "Authorization: {TOKEN}",
              "pdv-version:2.0.0.12",
              "backEnd-version:2.0.0.12"})
    @RequestLine("GET /pmkt-rest-api/v2/minoristas/{EMPRESA}/locales/{LOCAL}/promociones?estado=ACEPTADA")
    PromotionResponse promocoesAceitasPorPag(
                        @Param("TOKEN") String token,
                        @Param("EMPRESA") String empresa,
                        @Param("LOCAL") String local);
    /**
     *
     * @param token Basic
     * @return List<ScanntehReenvioDTO> registros de movimentos para reenvio
     */
    @Headers({"Content-Type: application/json;charset=UTF-8",
              "Authorization: {TOKEN}",
              "pdv-version:2.0.0.12",
              "backEnd-version:2.0.0.12"})
    @RequestLine("GET /api-minoristas/api/v2/minoristas/{EMPRESA}/locales/{LOCAL}/solicitudes/movimientos")
    List<ScanntehReenvioDTO> consultaReenvioMovimento(
                        @Param("TOKEN") String token,
                        @Param("EMPRESA") String empresa,
                        @Param("LOCAL") String local);

    /**
     * @param token Basic
     * @return List<ScanntehReenvioDTO> registros de fechamentos para reenvio
     */
    @Headers({"Content-Type: application/json;charset=UTF-8",
              "Authorization: {TOKEN}",
              "pdv-version:2.0.0.12",
              "backEnd-version:2.0.0.12"})
    @RequestLine("GET /api-minoristas/api/v2/minoristas/{EMPRESA}/locales/{LOCAL}/solicitudes/cierresDiarios")
    List<ScanntehReenvioDTO> consultaReenvioFechamento(
                        @Param("TOKEN") String token,
                        @Param("EMPRESA") String empresa,
                        @Param("LOCAL") String local);

    /****************************** ENVIA @Post **********************************/

    /**
     *
     * @param token Basic
     * @param empresa codigo da empresa
     * @param local codigo do local
     * @param caixa numero do caixa
     * @param body Ticket
     */
    @Headers({"Content-Type: application/json;charset=UTF-8",
              "Authorization: {TOKEN}",
              "pdv-version:2.0.0.12",
              "backEnd-version:2.0.0.12"})
    @RequestLine("POST /api-minoristas/api/v2/minoristas/{EMPRESA}/locales/{LOCAL}/cajas/{CAIXA}/movimientos")
    void enviarVenda(       @Param("TOKEN") String token,
                            @Param("EMPRESA") String empresa,
                            @Param("LOCAL") String local,
                            @Param("CAIXA") Integer caixa,
                            TicketScanntech body);

    /**
     *
     * @param token Basic
     * @param empresa codigo da empresa
     * @param local codigo do local
     * @param caixa numero do caixa
     * @param body fechamento do caixa
     */
    @Headers({"Content-Type: application/json;charset=UTF-8",
              "Authorization: {TOKEN}",
              "pdv-version:2.0.0.12",
              "backEnd-version:2.0.0.12"})
    @RequestLine("POST /api-minoristas/api/v2/minoristas/{EMPRESA}/locales/{LOCAL}/cajas/{CAIXA}/cierresDiarios")
    void enviarCaixa(       @Param("TOKEN") String token,
                            @Param("EMPRESA") String empresa,
                            @Param("LOCAL") String local,
                            @Param("CAIXA") Integer caixa,
                            CaixaScanntech body);

}
