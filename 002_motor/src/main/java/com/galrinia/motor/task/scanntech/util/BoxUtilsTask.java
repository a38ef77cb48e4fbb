/*
 * Sends one sale's cash-register data to the ScannTech integration and records the outcome on the
 * DTO. send converts the VendaDTO into a CaixaScanntech, serializes it to JSON for logging and
 * error records, then passes the object itself to ScannTechUtils. Failures are caught and reported
 * through CaixaService instead of being thrown.
 */
package com.galrinia.motor.task.scanntech.util;

import com.galrinia.motor.integracao.scanntech.dto.CaixaScanntech;
import com.galrinia.motor.integracao.scanntech.ws.ScannTechUtils;
import com.galrinia.motor.model.dto.VendaDTO;
import com.galrinia.motor.service.CaixaService;
import com.galrinia.motor.util.genson.GensonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoxUtilsTask {

    private static final Logger log = LoggerFactory.getLogger(BoxUtilsTask.class);

    public static void send(ScannTechUtils scannTechUtils, CaixaService caixaService, VendaDTO vendaDTO) {

        // Starts empty, so a failure before serialization records an empty payload with the error.
        String json = "";
        try {

            log.info("Convertendo DTO para CaixaScanntech");
            CaixaScanntech dto = new CaixaScanntech();
            dto.converter(vendaDTO);

            json = converteCaixa(dto);

            log.info("Json Caixa {}", json);
            scannTechUtils.enviarCaixa(vendaDTO.getCodigo(), dto);
            log.info("Caixa enviado com sucesso");
            vendaDTO.setSincronizada(true);

        } catch (Exception e) {
            log.error("Erro ao enviar caixa : ", e);
            vendaDTO.setSincronizada(false);
            log.info("Marcando caixa como erro ao enviar");

            caixaService.marcarComoErroAoEnviar(vendaDTO.getCodigo(), e.getMessage(), json);
            log.error("Erro ao enviar caixa : " + e.getMessage());

        }
    }

    private static String converteCaixa(CaixaScanntech dto) {
        log.info("Criando JSON do caixa para envio");
        GensonUtil<CaixaScanntech> dtoGsonUtil = new GensonUtil<>();

        String jsonComId = dtoGsonUtil.serialize(dto);
        log.info("Caixa convertido em JSON : " + jsonComId);
        return jsonComId;
    }
}
