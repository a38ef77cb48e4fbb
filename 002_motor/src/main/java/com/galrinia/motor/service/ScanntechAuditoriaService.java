/*
 * Builds a per-sale audit of Scanntech uploads for a date range. Sales in the range are joined to
 * the latest upload-log entry of each sale. Unsent, reprocessable lines older than the configured
 * day limit get that limit appended to their motivo. Ids missing from the numbering between the
 * smallest and largest sale id are added as extra lines, and the whole list is sorted by id. The
 * payment-method checks are separate queries on the same repository.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.ScanntechEnvioLog;
import com.galrinia.motor.model.dto.AuditoriaVenda;
import com.galrinia.motor.model.dto.FormaPagamentoDTO;
import com.galrinia.motor.model.dto.VendaAuditoriaDTO;
import com.galrinia.motor.repository.VendaRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Service;

/**
 * Auditoria do envio de vendas para a Scanntech. Cruza as vendas do
 * período com o resultado do último envio, dando visibilidade do que foi
 * (ou não foi) para a Scanntech.
 */
@Slf4j
@RequiredArgsConstructor
@PropertySource("file:${user.dir}/config.properties")
@Service
public class ScanntechAuditoriaService {

    /** Faixa máxima de numeração verificada nos buracos (evita varrer a base inteira). */
    private static final long MAX_FAIXA_NUMERACAO = 200_000L;

    /* A Scanntech recusa (FECHA_OPERACION_ANTIGUA) vendas com mais dessa
       antiguidade — reenviar não resolve, precisa de liberação dela. */
    @Value("${scanntecth.diasmaximosreenvio:90}")
    private int diasMaximosReenvio;

    private final VendaRepository vendaRepository;
    private final ScanntechEnvioLogService envioLogService;

    public List<AuditoriaVenda> auditar(LocalDate inicio, LocalDate fim) {
        // inicio counts from its midnight, and fim counts up to the midnight that starts the
        // following day, so a range with inicio equal to fim covers that whole day.
        log.info("Auditando envios Scanntech de {} a {}", inicio, fim);

        /* 1) vendas do período */
        List<VendaAuditoriaDTO> vendas =
                vendaRepository.findAuditoriaPorPeriodo(inicio.atStartOfDay(), fim.plusDays(1).atStartOfDay());
        // Returning early also skips the gap check, which needs a first and last sale to bound the
        // numbering.
        if (vendas.isEmpty()) {
            return Collections.emptyList();
        }

        /* 2) último registro do log de envio de cada venda (uma consulta só) */
        Long menorId = vendas.get(0).getId();
        // The bounds come from the first and last elements, so they are the smallest and largest
        // id only if the repository returns the sales in ascending id order.
        Long maiorId = vendas.get(vendas.size() - 1).getId();
        // When two log rows share an idVenda, toMap keeps the first one instead of throwing
        // IllegalStateException. A sale with no log row gets null from get and is passed to
        // AuditoriaVenda.de as such.
        Map<Long, ScanntechEnvioLog> ultimos = envioLogService
                .ultimoEnvioPorVenda(menorId, maiorId).stream()
                .collect(Collectors.toMap(ScanntechEnvioLog::getIdVenda,
                        Function.identity(), (a, b) -> a));

        /* 3) cruza cada venda com o seu último envio */
        List<AuditoriaVenda> linhas = vendas.stream()
                .map(v -> AuditoriaVenda.de(v, ultimos.get(v.getId())))
                .collect(Collectors.toCollection(ArrayList::new));

        /* 3.1) período antigo demais cai sempre no mesmo erro — alerta acionável */
        java.time.LocalDateTime limite = LocalDate.now().minusDays(diasMaximosReenvio).atStartOfDay();
        // With the default of 90 days, limite is midnight 90 days before today. A sale from 91
        // days ago gets the note, and one from 89 days ago does not.
        linhas.stream()
                .filter(l -> !l.isEnviada() && l.isReprocessavel()
                        && l.getDataVenda() != null && l.getDataVenda().isBefore(limite))
                .forEach(l -> l.setMotivo(l.getMotivo() + " | mais de "
                        + diasMaximosReenvio + " dias: a Scanntech recusa (FECHA_OPERACION_ANTIGUA), "
                        + "só com liberação dela"));

        /* 4) numerações que simplesmente não existem (sem nem registro de erro) */
        linhas.addAll(numeracoesInexistentes(menorId, maiorId));

        /* 5) ordem da numeração (facilita achar o que falta) */
        linhas.sort(Comparator.comparing(AuditoriaVenda::getId));

        log.info("Auditoria: {} linha(s) analisada(s)", linhas.size());
        return linhas;
    }

    /**
     * Formas de pagamento sem ID Scanntech.
     * Não propagamos a exceção: em caso de falha retorna lista vazia.
     */
    public List<String> formasPagamentoSemCodigoScanntech() {
        try {
            return vendaRepository.findFormasPagamentoSemCodigoScanntech();
        } catch (Exception e) {
            log.warn("Não foi possível verificar as formas de pagamento sem código Scanntech", e);
            return Collections.emptyList();
        }
    }

    /** Formas de pagamento sem ID Scanntech (para corrigir). */
    public List<FormaPagamentoDTO> formasPagamentoParaCorrigir() {
        // Unlike the method above, any exception from this query reaches the caller.
        return vendaRepository.findFormasPagamentoSemCodigo();
    }

    /**
     * Numerações entre o menor e o maior id do período que não existem na base.
     */
    private List<AuditoriaVenda> numeracoesInexistentes(Long menorId, Long maiorId) {
        // The test is on the difference, so ids 1 and 200001 (difference 200000) are still
        // scanned, while a range one id wider skips the scan.
        if (maiorId - menorId > MAX_FAIXA_NUMERACAO) {
            log.warn("Faixa de numeração {} a {} grande demais, buracos não verificados",
                    menorId, maiorId);
            return Collections.emptyList();
        }
        // Existing ids are loaded once into a HashSet, so each membership test is constant time.
        // For example, menorId 100, maiorId 105 and existing ids 100, 101, 103 and 105 give lines
        // for 102 and 104.
        Set<Long> existentes = new HashSet<>(vendaRepository.findIdsEntre(menorId, maiorId));
        return LongStream.rangeClosed(menorId, maiorId)
                .filter(id -> !existentes.contains(id))
                .mapToObj(AuditoriaVenda::inexistente)
                .collect(Collectors.toList());
    }
}
