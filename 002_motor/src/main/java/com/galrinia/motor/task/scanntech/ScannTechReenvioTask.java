/*
 * Handles Scanntech requests to resend sales movements and daily closings; nothing is sent here,
 * data is only flagged. At each of two configured hours, consultar first works through resend
 * records already stored as pending, marking the matching sales as unsynchronized or the matching
 * daily closings for sending, and confirms each record. It then fetches new movement and closing
 * requests and drops duplicates and requests already recorded in the last 20 hours. It stores the
 * rest together with a received-request mark, which later runs use for the same check. A static
 * ViewPrincipal flag and the synchronized method keep runs apart.
 */
package com.galrinia.motor.task.scanntech;

import com.galrinia.motor.integracao.scanntech.dto.ScanntehReenvioDTO;
import com.galrinia.motor.integracao.scanntech.ws.ScannTechUtils;
import com.galrinia.motor.model.ScannTechReenvio;
import com.galrinia.motor.repository.CaixaRepository;
import com.galrinia.motor.repository.ScanntechSolicitacaoRepository;
import com.galrinia.motor.service.ScannTechReenvioService;
import com.galrinia.motor.service.ScanntechFechamentoDiarioService;
import com.galrinia.motor.service.VendaService;
import com.galrinia.motor.view.ViewPrincipal;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.scheduling.annotation.Schedules;
import org.springframework.stereotype.Service;

@Service
@PropertySource("file:${user.dir}/config.properties")
public class ScannTechReenvioTask {
    private static final Logger log = LoggerFactory.getLogger(ScannTechReenvioTask.class);

    /**
     * Janela (em horas) em que uma mesma solicitação de reenvio é considerada
     * repetida. Solicitações repetidas são ignoradas entre tarefas/reinícios.
     */
    private static final int HORAS_SOLICITACAO_ATENDIDA = 20;

    /**
     * Only "sim" runs the work; any other value just updates the log title.
     */
    @Value("${scanntecth.ativo}")
    private String ativo;

    private final ScannTechReenvioService service;

    private final VendaService vendaService;

    private final CaixaRepository caixaRepository;

    private final ScanntechFechamentoDiarioService fechamentoDiarioService;

    private final ScanntechSolicitacaoRepository solicitacaoRepository;

    private final ScannTechUtils scannTechUtils;

    /**
     * Two triggers fire at the same minute; the second hour falls back to 21 when its property is
     * absent. synchronized serialises the triggers on this bean instance.
     */
    @Schedules({
            @Scheduled(cron = "0 ${scanntecth.minutoconsultareenvio} ${scanntecth.horaconsultareenvio} * * *"),
            @Scheduled(cron = "0 ${scanntecth.minutoconsultareenvio} ${scanntecth.horaconsultareenvio2:21} * * *")
    })
    public synchronized void consultar() {
        // A set flag makes this run return at once, without waiting and without touching the flag.
        if(ViewPrincipal.consultando_reenvio) {
            log.info("Consulta de reenvio já em andamento, aguardando finalização");
            return;
        }
        if(!"sim".equals(ativo)) {
            ViewPrincipal.getIntance().txtTituloLog.setText("Logs | Tarefas Automáticas desabilitadas..");
            return;
        }
        try {
            ViewPrincipal.consultando_reenvio = true;
            log.info("Processando reenvios pendentes registrados no banco");
            // Stored pending records are handled before new requests are fetched, and records
            // saved later in this run are not in this list. An exception in processarPendente
            // stops the loop and skips the fetch below.
            List<ScannTechReenvio> pendentes = service.registrosPendentes();
            log.info("{} reenvio(s) pendente(s) de processamento", pendentes.size());
            pendentes.forEach(this::processarPendente);

            log.info("Consultando novos reenvios na Scanntech");
            ViewPrincipal.getIntance().informarDados("Consultando reenvios de movimentos e fechamentos");

            // Cutoff for the repeated-request check. With runs at 08:00 and 21:00, a request
            // recorded at 08:00 is 13 hours old at 21:00 and is ignored, but at the next 08:00 run
            // it is 24 hours old and is accepted again.
            LocalDateTime atendidaDesde = LocalDateTime.now().minusHours(HORAS_SOLICITACAO_ATENDIDA);

            // Both lists are merged and converted; distinct then relies on ScannTechReenvio equals
            // and hashCode, so identical requests in one fetch are kept once.
            List<ScannTechReenvio> registros = Stream.concat(
                            scannTechUtils.consultaReenvioMovimento().stream(),
                            scannTechUtils.consultaReenvioFechamento().stream())
                    .map(this::converter)
                    .distinct()
                    //<< ignora solicitações repetidas (reinícios/intervalo entre tarefas)
                    .filter(r -> {
                        // Runs one repository query per distinct request, lazily during collect.
                        // Marks are written only in the loop below, so this check sees marks from
                        // earlier runs only.
                        boolean repetida = solicitacaoRepository.recebidaDesde(
                                r.getTipo(), r.getCodigoCaixa(), r.getDataRegistro(), atendidaDesde);
                        if (repetida)
                            log.info("Solicitação {} do caixa {} em {} já atendida nas últimas {}h, ignorada",
                                    r.getTipo(), r.getCodigoCaixa(), r.getDataRegistro(), HORAS_SOLICITACAO_ATENDIDA);
                        return !repetida;
                    })
                    .collect(Collectors.toList());

            //<< Realiza o registro no banco de dados (histórico e controle de processamento)
            // e marca a solicitação como atendida para evitar repetição
            registros.forEach(r -> {
                // Save and mark happen per record. If one fails, earlier records stay saved and
                // marked, later ones are skipped, and the error reaches the log and the screen.
                service.salvar(r);
                solicitacaoRepository.registrar(r.getTipo(), r.getCodigoCaixa(), r.getDataRegistro());
            });
            log.info("{} novo(s) reenvio(s) registrado(s)", registros.size());

            ViewPrincipal.getIntance().informarDados("Localizado(s) "+registros.size()+" reenvios..");

        }catch (CancellationException ex){
            log.info("Busca reiniciada pelo usuário!");
        }catch (Exception e){
            log.error("Erro ao consultar reenvios", e);
            ViewPrincipal.getIntance().informarDados("Erro : "+e.getMessage());
        }finally {
            ViewPrincipal.consultando_reenvio = false;
        }

    }

    /**
     * Processa um registro de reenvio pendente conforme sua origem:
     * <ul>
     *   <li>MOVIMIENTOS: marca as vendas do período/caixa como não sincronizadas para que a
     *       tarefa de envio de tickets as reenvie na próxima execução.</li>
     *   <li>CIERRES_DIARIOS: marca os fechamentos diários para envio.</li>
     * </ul>
     * Ao final o registro de reenvio é confirmado.
     */
    private void processarPendente(ScannTechReenvio r) {
        log.info("Processando reenvio id {} tipo {} caixa {} data {}",
                r.getId(), r.getTipo(), r.getCodigoCaixa(), r.getDataRegistro());

        // Types other than MOVIMIENTOS and CIERRES_DIARIOS skip both branches but are still
        // confirmed at the end; only closings also get confirmarReenvioSincronizado.
        if ("MOVIMIENTOS".equals(r.getTipo())) {
            // Null and 0 both mean the whole day across all registers.
            if (r.getCodigoCaixa() != null && r.getCodigoCaixa() != 0) {
                // reenvio de um caixa especifico
                vendaService.marcarComoNaoSincronizadaPorNumeroCaixaEData(r.getCodigoCaixa(), r.getDataRegistro());
            } else {
                // reenvio geral do dia (caixa 0 ou sem caixa informado)
                vendaService.marcarComoNaoSincronizadaPorData(r.getDataRegistro());
            }
        } else if ("CIERRES_DIARIOS".equals(r.getTipo())) {
            // normaliza a solicitação para a chave caixa+data:
            // sem código de caixa (geral) reenvia os fechamentos de todos os caixas daquele dia;
            // com código de caixa reenvia somente o fechamento daquele caixa/dia.
            List<List<Object>> dias;
            // Same null-or-zero rule as movements: a register number gives one key. Otherwise a
            // key is built for each register/day the repository returns between the start of the
            // requested day and the start of the next.
            if (r.getCodigoCaixa() != null && r.getCodigoCaixa() != 0) {
                dias = Collections.singletonList(
                        ScanntechFechamentoDiarioService.chave(r.getCodigoCaixa(), r.getDataRegistro()));
            } else {
                dias = caixaRepository.findCaixasDiasDoPeriodo(
                            r.getDataRegistro().atStartOfDay(),
                            r.getDataRegistro().plusDays(1).atStartOfDay())
                        .stream()
                        .map(d -> ScanntechFechamentoDiarioService.chave(d.getNumero(), d.getData()))
                        .collect(Collectors.toList());
            }
            // When no register had data that day, dias is empty and is still passed on.
            fechamentoDiarioService.marcarParaEnvio(dias, true,
                    "Solicitação de reenvio da Scanntech");

            // confirma o reenvio como sincronizado
            service.confirmarReenvioSincronizado(r.getId());
        }

        // confirma o processamento do registro de reenvio
        service.confirmarReenvio(r.getId());
    }

    /**
     * Creates a new entity and lets ScannTechReenvio fill it from the DTO through its own
     * converter method.
     */
    private ScannTechReenvio converter(ScanntehReenvioDTO dto) {
        ScannTechReenvio obj = new ScannTechReenvio();
        obj.converter(dto);
        return obj;
    }

    public ScannTechReenvioTask(final ScannTechReenvioService service,
                                final VendaService vendaService,
                                final CaixaRepository caixaRepository,
                                final ScanntechFechamentoDiarioService fechamentoDiarioService,
                                final ScanntechSolicitacaoRepository solicitacaoRepository,
                                final ScannTechUtils scannTechUtils) {
        this.service = service;
        this.vendaService = vendaService;
        this.caixaRepository = caixaRepository;
        this.fechamentoDiarioService = fechamentoDiarioService;
        this.solicitacaoRepository = solicitacaoRepository;
        this.scannTechUtils = scannTechUtils;
    }
}
