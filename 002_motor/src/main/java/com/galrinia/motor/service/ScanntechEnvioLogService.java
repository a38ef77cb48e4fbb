/*
 * Records each Scanntech send attempt through the repository, serves read queries over that
 * history and purges old entries on a schedule. Every public method catches any exception and only
 * logs it: a failed write is dropped, and a failed query returns an empty list. registrar fills
 * the timestamp, success flag, captured HTTP fields and a truncated message on the caller's entity
 * before inserting it.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.integracao.scanntech.log.CapturaHttp;
import com.galrinia.motor.model.ScanntechEnvioLog;
import com.galrinia.motor.repository.ScanntechEnvioLogRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import lombok.RequiredArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Registra o histórico de cada envio do módulo Scanntech (endpoint, corpo JSON
 * enviado, status do HTTP, resposta e resultado). A gravação nunca interrompe
 * o fluxo de envio: quaisquer falhas são apenas registradas nos logs da aplicação.
 */
@Service
@PropertySource("file:${user.dir}/config.properties")
@RequiredArgsConstructor
public class ScanntechEnvioLogService {

    private static final Logger log = LoggerFactory.getLogger(ScanntechEnvioLogService.class);

    private static final int MAX_MENSAGEM = 4000;

    /**
     * Read from config.properties in the working directory; when the key is absent, entries are
     * kept for 180 days.
     */
    @Value("${scanntecth.diasretencaolog:180}")
    private int diasRetencao;

    private final ScanntechEnvioLogRepository repository;

    public void registrar(ScanntechEnvioLog registro, CapturaHttp.Dados captura, String erro) {
        try {
            registro.setDataHora(LocalDateTime.now());
            // Success depends only on erro being null, not on the captured HTTP status.
            registro.setSucesso(erro == null);
            // With no capture, the URL, JSON, status, response and duration keep whatever the
            // caller already set.
            if(captura != null) {
                registro.setUrl(captura.getUrl());
                registro.setJsonEnvio(captura.getCorpoRequisicao());
                registro.setStatusHttp(captura.getStatus());
                registro.setResposta(captura.getCorpoResposta());
                registro.setDuracaoMs(captura.getDuracaoMs());
            }
            String mensagem = erro != null ? erro : "Aceito pela Scanntech";
            // The connection failure text is appended only when erro does not already contain it;
            // for example, erro "Timeout" and failure "Connection refused" give "Timeout |
            // Connection refused".
            if(erro != null && captura != null && captura.getFalhaConexao() != null
                    && !erro.contains(captura.getFalhaConexao())) {
                mensagem = erro + " | " + captura.getFalhaConexao();
            }
            // Caps the stored text at 4000 characters including the ellipsis, so a 5000-character
            // message is cut to 3997 characters plus "...".
            registro.setMensagem(StringUtils.abbreviate(mensagem, MAX_MENSAGEM));
            repository.inserir(registro);
        } catch(Exception e) {
            log.error("Não foi possível gravar o histórico do envio {} {}", registro.getTipo(), registro.getNumero(), e);
        }
    }

    /** Histórico de envios ligado a uma venda. */
    public List<ScanntechEnvioLog> historicoDaVenda(Long idVenda) {
        try {
            // Returning an empty list on failure means callers cannot tell "no history" apart from
            // a query error.
            return repository.findByVenda(idVenda);
        } catch(Exception e) {
            log.error("Erro ao consultar histórico da venda {}", idVenda, e);
            return Collections.emptyList();
        }
    }

    /** Histórico de envios do fechamento de caixa. */
    public List<ScanntechEnvioLog> historicoDoFechamento(Integer numeroCaixa, LocalDate data) {
        try {
            return repository.findFechamentos(numeroCaixa, data);
        } catch(Exception e) {
            log.error("Erro ao consultar histórico do fechamento do caixa {} em {}", numeroCaixa, data, e);
            return Collections.emptyList();
        }
    }

    /** Último envio registrado de cada venda do intervalo. */
    public List<ScanntechEnvioLog> ultimoEnvioPorVenda(Long idInicial, Long idFinal) {
        try {
            return repository.findUltimoPorVenda(idInicial, idFinal);
        } catch(Exception e) {
            log.error("Erro ao consultar último envio das vendas {} a {}", idInicial, idFinal, e);
            return Collections.emptyList();
        }
    }

    /** Limpeza diária das entradas, respeitando o período de retenção configurado. */
    @Scheduled(cron = "0 30 3 * * *")
    public void limparHistoricoAntigo() {
        try {
            // Runs daily at 03:30 and passes a cutoff of the current time minus the retention
            // days; the repository returns how many rows it removed.
            int excluidos = repository.excluirAnterioresA(LocalDateTime.now().minusDays(diasRetencao));
            log.info("Histórico de envios: {} registro(s) com mais de {} dias removido(s)", excluidos, diasRetencao);
        } catch(Exception e) {
            log.error("Erro ao limpar histórico de envios antigo", e);
        }
    }
}
