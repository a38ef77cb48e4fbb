/*
 * Runs the automatic billing once a day at a configured hour. It wakes every hour and returns
 * early unless the stored configuration enables billing and the current hour matches. The
 * configuration entity is read again on every tick, so a change to the enable flag or the hour
 * applies from the next tick. On a match it calls the billing service once and logs its summary.
 * An interruption puts the thread's interrupt flag back instead of losing it.
 */
package com.galrinia.motor.integracao.task;

import com.galrinia.motor.integracao.service.CobrancaAutomaticaService;
import com.galrinia.motor.model.local.ConfigAppEntity;
import com.galrinia.motor.service.ConfigAppService;

import java.time.LocalTime;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Task de cobrança automática — executada 1x/hora,
 * mas só age quando a hora atual bate com cobrancaAutomaticaHorario.
 *
 * Dispara a cada hora (minuto 0 de cada hora): "0 0 * * * *"
 * O filtro de hora ocorre internamente.
 */
@Service
@RequiredArgsConstructor
public class CobrancaAutomaticaTask {

    private static final Logger log = LoggerFactory.getLogger(CobrancaAutomaticaTask.class);

    private final CobrancaAutomaticaService cobrancaService;
    private final ConfigAppService configAppService;

    @Scheduled(cron = "0 0 * * * *") // todo início de hora
    public void executar() {

        // With no stored configuration, nothing counts as enabled, so the tick ends silently.
        Optional<ConfigAppEntity> cfgOpt = configAppService.buscarEntidade();
        if (!cfgOpt.isPresent()) return;

        ConfigAppEntity cfg = cfgOpt.get();

        // Boolean.TRUE.equals treats a null flag as off, and it cannot throw an unboxing
        // NullPointerException.
        if (!Boolean.TRUE.equals(cfg.getCobrancaAutomaticaAtivar())) return;

        // A null hour defaults to 8, so with no hour set only the 08:00 tick goes on. getHour only
        // returns 0 to 23, so a configured value outside that range never matches and billing
        // never runs.
        int horarioConfig = cfg.getCobrancaAutomaticaHorario() != null
                ? cfg.getCobrancaAutomaticaHorario() : 8;
        // The hour comes from the JVM default time zone, so the configured hour is local to the
        // server.
        int horaAtual = LocalTime.now().getHour();

        if (horaAtual != horarioConfig) return;

        log.info("CobrancaAutomaticaTask: iniciando execução às {}h...", horarioConfig);
        try {
            CobrancaAutomaticaService.ResultadoCobranca resultado = cobrancaService.executar();
            log.info("CobrancaAutomaticaTask: concluído — {}", resultado.resumo());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.warn("CobrancaAutomaticaTask: interrompida.");
        }
    }
}
