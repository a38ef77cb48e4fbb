/*
 * Runs the automatic send of pending sales and fiscal documents from a 30-second scheduler tick,
 * but acts only once the computed next-run time has passed. Each cycle checks the API token and
 * internet connectivity, sends sales and then fiscal documents, and writes a status line that is
 * pushed to the tray screen. A success or a business error reschedules after the configured scan
 * interval, while unavailability, lost connectivity or an unexpected error pushes the next run out
 * by a growing backoff. Volatile fields hold the schedule, failure count and status that the UI
 * getters read.
 */
package com.galrinia.motor.integracao.task;

import com.galrinia.motor.integracao.MoedaClipException;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.EnvioFiscalService;
import com.galrinia.motor.service.EnvioVendasService;
import com.galrinia.motor.util.EthernetUtil;
import com.galrinia.motor.view.TelaTry;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Tarefa agendada que coordena o envio automatico de vendas e documentos fiscais.
 * Respeita o intervalo de varredura configurado, aplica backoff progressivo
 * em caso de falha e so envia quando ha conexao com a internet.
 *
 * O proximo agendamento e calculado dinamicamente; o disparo manual
 * roda o ciclo imediatamente.
 */
@Service
public class EnvioAgendadorTask {

    private static final Logger log = LoggerFactory.getLogger(EnvioAgendadorTask.class);

    /** Backoff progressivo apos falhas consecutivas: 10, 20, 30, 60, 120, 240 min. */
    private static final int[] BACKOFF_MINUTOS = {10, 20, 30, 60, 120, 240};

    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("dd/MM HH:mm");

    private final ConfigApp config;
    private final EnvioVendasService envioService;
    private final EnvioFiscalService fiscalService;

    /**
     * Set 30 seconds after construction, so the first tick (20 s initial delay) normally skips and
     * the following one runs the cycle.
     */
    private volatile LocalDateTime proximaExecucao = LocalDateTime.now().plusSeconds(30);
    /**
     * Counts failures since the last success and picks the BACKOFF_MINUTOS entry; a successful
     * cycle or a manual run resets it.
     */
    private volatile int falhasConsecutivas = 0;
    private volatile String ultimoStatus = "Aguardando primeiro ciclo...";
    private volatile LocalDateTime ultimoSucesso;
    /**
     * True for the length of a cycle, so a tick that arrives mid-cycle returns at once.
     */
    private volatile boolean executando = false;

    public EnvioAgendadorTask(ConfigApp config, EnvioVendasService envioService,
                              EnvioFiscalService fiscalService) {
        this.config = config;
        this.envioService = envioService;
        this.fiscalService = fiscalService;
    }

    /** Disparado pelo scheduler a cada 30s; executa apenas se "agora" ja passou do proximo horario. */
    @Scheduled(fixedDelay = 30_000, initialDelay = 20_000)
    public void tick() {
        if (executando) return;
        if (LocalDateTime.now().isBefore(proximaExecucao)) return;
        // Any value other than "sim" (case ignored) disables sending; the schedule still advances,
        // so this check repeats once per interval rather than every 30 seconds.
        if (!"sim".equalsIgnoreCase(config.getAtivarEnvioAutomatico())) {
            ultimoStatus = "Envio automatico desativado.";
            agendarNormal();
            return;
        }
        executarCiclo(false);
    }

    /** Disparo manual: zera as falhas e ignora backoff e a checagem de intervalo. */
    public void executarAgora() {
        falhasConsecutivas = 0;
        executarCiclo(true);
    }

    private void executarCiclo(boolean manual) {
        executando = true;
        try {
            // A missing or blank token blocks the cycle without counting a failure, so it never
            // enters backoff and is checked again after the normal interval.
            if (config.getApiToken() == null || config.getApiToken().trim().isEmpty()) {
                ultimoStatus = "Token da API Moeda Clip nao configurado — envio bloqueado. "
                        + "Configure na tela principal.";
                log.warn("[AGENDAMENTO] {}", ultimoStatus);
                agendarNormal();
                return;
            }
            if (!EthernetUtil.conexaoGoogle()) {
                registrarFalha("Sem conexao com a internet.");
                return;
            }
            EnvioVendasService.ResultadoEnvio resultado = envioService.enviarPendentes();
            // Fiscal documents are sent only after the sales call returns; an exception from
            // either call skips the success bookkeeping below.
            int fiscais = fiscalService.enviarPendentes();
            falhasConsecutivas = 0;
            ultimoSucesso = LocalDateTime.now();
            String extras = (resultado.comErro > 0 ? ", " + resultado.comErro + " com erro" : "")
                    + (fiscais > 0 ? ", " + fiscais + " fiscal(is)" : "");
            // Example: 0 sent, 2 errors and 0 fiscal give "sem pendencias (2 com erro)"; 3 sent, 2
            // errors and 1 fiscal give "3 venda(s) enviada(s), 2 com erro, 1 fiscal(is)".
            if (resultado.enviadas <= 0 && fiscais <= 0) {
                ultimoStatus = "Ultimo ciclo " + ultimoSucesso.format(HORA) + ": sem pendencias"
                        + (resultado.comErro > 0 ? " (" + resultado.comErro + " com erro)" : "");
            } else {
                ultimoStatus = "Ultimo ciclo " + ultimoSucesso.format(HORA) + ": "
                        + resultado.enviadas + " venda(s) enviada(s)" + extras;
            }
            agendarNormal();
        } catch (MoedaClipException e) {
            // Only unavailability enters backoff; other API errors keep the normal interval.
            if (e.isIndisponivel()) {
                registrarFalha("API Moeda Clip indisponivel: " + e.getMessage());
            } else {
                // Erro de negocio — nao entra em backoff, espera o intervalo normal.
                ultimoStatus = "Erro no envio: " + e.getMessage();
                log.error("Erro de negocio no ciclo de envio: {}", e.getMessage());
                agendarNormal();
            }
        } catch (Exception e) {
            registrarFalha("Erro inesperado: " + e.getMessage());
            log.error("Erro inesperado no ciclo de envio", e);
        } finally {
            executando = false;
            // Atualiza o status exibido na TelaTry
            try {
                // A failure while updating the screen is swallowed, so it cannot escape the
                // scheduled method.
                TelaTry.atualizarStatus(ultimoStatus);
            } catch (Exception ignored) {
            }
        }
    }

    private void agendarNormal() {
        // A null interval falls back to 5 minutes, and values below 1 are raised to 1, so a
        // setting of 0 or less still waits one minute.
        int intervalo = config.getIntervaloVarreduraMin() != null
                ? config.getIntervaloVarreduraMin() : 5;
        proximaExecucao = LocalDateTime.now().plusMinutes(Math.max(1, intervalo));
    }

    private void registrarFalha(String motivo) {
        falhasConsecutivas++;
        // The index is capped at the last entry: failures 1 to 6 wait 10, 20, 30, 60, 120 and 240
        // minutes, and the 7th and later failures stay at 240.
        int idx = Math.min(falhasConsecutivas - 1, BACKOFF_MINUTOS.length - 1);
        int minutos = BACKOFF_MINUTOS[idx];
        proximaExecucao = LocalDateTime.now().plusMinutes(minutos);
        ultimoStatus = motivo + " Nova tentativa em " + minutos + " min ("
                + proximaExecucao.format(HORA) + ").";
        log.warn("{} Falhas consecutivas: {}. Proxima tentativa em {} min.",
                motivo, falhasConsecutivas, minutos);
    }

    public String getUltimoStatus() {
        return ultimoStatus;
    }

    public LocalDateTime getProximaExecucao() {
        return proximaExecucao;
    }

    public LocalDateTime getUltimoSucesso() {
        return ultimoSucesso;
    }

    public int getFalhasConsecutivas() {
        return falhasConsecutivas;
    }

    public boolean isExecutando() {
        return executando;
    }

    /** Texto resumido para a UI: "Proximo ciclo: dd/MM HH:mm (em X min)". */
    public String getResumoProximaExecucao() {
        // Minutes are truncated, so the value is zero or negative when the run is less than a
        // minute away or already due, and the text then shows "(agora)".
        long min = Duration.between(LocalDateTime.now(), proximaExecucao).toMinutes();
        return "Proximo ciclo: " + proximaExecucao.format(HORA)
                + (min > 0 ? " (em " + min + " min)" : " (agora)");
    }
}
