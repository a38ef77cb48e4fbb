package com.galrinia.motor.task.scanntech.util;

import com.galrinia.motor.integracao.scanntech.dto.TicketScanntech;
import com.galrinia.motor.integracao.scanntech.excessoes.ScanntechExcecao;
import com.galrinia.motor.integracao.scanntech.ws.ScannTechUtils;
import com.galrinia.motor.model.Venda;
import com.galrinia.motor.service.VendaService;
import com.galrinia.motor.util.genson.GensonUtil;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TICKET [SCANNTECH]
 */
public class TicketUtilsTask {

    private static final Logger log = LoggerFactory.getLogger(TicketUtilsTask.class);

    private TicketUtilsTask() {
    }

    /**
     * [SCANNTECH] [TICKET] VERIFICA ERROS EM QUE AINDA É POSSIVEL REENVIAR O TICKET
     * – timeout (408)
     * – 5xx da Scanntech
     * – desconexão / exceções de rede
     */
    public static boolean erroTemporario(int status) {
        return status == 0 // exceções, timeout, desconexão
                || status == 408 // request timeout
                || (status >= 500 && status <= 599); // erro no servidor da Scanntech
    }

    public static void send(ScannTechUtils scannTechUtils, VendaService service, Venda venda) {
        send(scannTechUtils, service, venda, true);
    }

    public static void send(ScannTechUtils scannTechUtils, VendaService service, Venda venda, boolean validarEstado) {
        String json = "";
        try {
            log.info("Convertendo venda {} para TicketScanntech", venda.getId());
            TicketScanntech dto = new TicketScanntech();
            dto.converter(venda, validarEstado);
            json = new GensonUtil<TicketScanntech>().serialize(dto);
            log.debug("Ticket da venda {} em JSON: {}", venda.getId(), json);
            log.info("Enviando venda {} para Scanntech", venda.getId());
            scannTechUtils.enviarVenda(venda.getId(), venda.getCaixa().getNumero(), dto); // PODE LANÇAR ERRO AQUI
            if (validarEstado && dto.isCancelacion()) {   // trata cancelamento como sucesso
                log.info("Venda cancelada {} enviada com sucesso", venda.getId());
                service.marcarComoSincronizadaCancelada(venda.getId(), json);
            } else if (venda.isErroEnvioScanntech()) {
                log.info("Venda {} enviada com sucesso (após erro anterior)", venda.getId());
                service.marcarComoSincronizadaPosErro(venda.getId(), json);
            } else {
                log.info("Venda {} enviada com sucesso", venda.getId());
                service.marcarComoSincronizada(venda.getId(), json);
            }

        } catch (Exception e) {
            String mensagem = Optional.ofNullable(e.getMessage())
                                      .orElse("Erro sem mensagem: " + e.getClass().getSimpleName());

            // Extrai status HTTP quando for erro de negócio da Scanntech (ex: 400)
            int status = (e instanceof ScanntechExcecao)
                    ? ((ScanntechExcecao) e).getStatusHttp()
                    : 0; // 0 = exceções de rede/timeout/etc

            boolean erroDefinitivo = !erroTemporario(status);

            if (erroDefinitivo) {
                log.error("Erro {} (definitivo, só reenvio manual) ao enviar venda {} : {}", status, venda.getId(), mensagem, e);
                service.marcarComoErro400(venda.getId(), mensagem, json);

            } else if (!venda.isErroEnvioScanntech()) {
                // Primeira ocorrência de erro temporário → entra na fila para retry
                log.error("Erro ao enviar venda {} : {}", venda.getId(), mensagem, e);
                service.marcarComoErroAoEnviar(venda.getId(), mensagem, json);

            } else {
                // Já estava com ERRO_ENVIO - mantém para continuar recebendo reenvios
                log.error("Erro ao reenviar venda {} (mantida na fila para nova tentativa) : {}", venda.getId(), mensagem, e);
                // Não marca nada → próxima tentativa automática do job
            }
        }
    }

}
