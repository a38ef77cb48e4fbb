package com.galrinia.motor.task.scanntech;

import com.galrinia.motor.integracao.scanntech.ws.ScannTechUtils;
import com.galrinia.motor.model.Venda;
import com.galrinia.motor.service.ScanntechFechamentoDiarioService;
import com.galrinia.motor.service.VendaService;
import com.galrinia.motor.task.scanntech.util.TicketUtilsTask;
import com.galrinia.motor.util.EthernetUtil;
import com.galrinia.motor.view.ViewPrincipal;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@PropertySource("file:${user.dir}/config.properties")
public class ScannTechTicketTask {
    private static final Logger log = LoggerFactory.getLogger(ScannTechTicketTask.class);

    /** Trava de segurança contra loops infinitos no envio em blocos. */
    private static final int MAX_BLOCOS = 200;

    @Value("${scanntecth.ativo}")
    private String ativo;

    private final VendaService service;

    private final ScanntechFechamentoDiarioService fechamentoDiarioService;

    private final ScannTechUtils scannTechUtils;

    @Scheduled(cron = "0 */${scanntecth.minutosenvioticket} * * * *")
    public synchronized void consultar() {
        if(ViewPrincipal.enviando_ticket){
            informar("Tarefa de envio de ticket em andamento, aguardando finalização..");
            return;
        }
        if(!"sim".equals(ativo)) {
            log.info("Tarefas Automáticas desabilitadas..");
            ViewPrincipal.getIntance().txtTituloLog.setText("Logs | Tarefas Automáticas desabilitadas..");
            return;
        }
        // sem internet a venda não é reenviada, continua como está no sistema
        if (!EthernetUtil.conexaoGoogle()) {
            informar("Sem comunicação com internet");
            return;
        }
        try {
            ViewPrincipal.enviando_ticket = true;

            // vendas que falharam em tentativa anterior são tentadas de novo
            // em primeiro lugar, antes do envio das vendas ainda nao enviadas
            enviarVendas("com erro temporário, nova tentativa",
                    service.erroAoSincronizar(),
                    (Venda v) -> TicketUtilsTask.send(scannTechUtils, service, v));

            // envia todas as vendas pendentes (não sincronizadas), reconsultando a
            // base a cada bloco para pegar quem entrou enquanto o lote estava sendo
            // processado
            enviarEmBlocos("pendentes de envio", service::pendentesDeEnvio,
                    this::enviarFechadaOuCancelada);

            // vendas canceladas com cancelamento ainda não notificado à Scanntech
            enviarEmBlocos("canceladas com cancelamento pendente", service::cancelamentosPendentes,
                    (Venda v) -> TicketUtilsTask.send(scannTechUtils, service, v));

            // fechamentos diarios (cierres diarios) pendentes de envio
            fechamentoDiarioService.processar(this::informar);

            avisarPendencias();
        }catch (CancellationException ex){
            informar("Busca reiniciada pelo usuário!");
        }catch (Exception e){
            log.error("Erro na tarefa de envio de tickets", e);
            informar("Erro : " + e.getMessage());
        }finally {
            ViewPrincipal.enviando_ticket = false;
        }
    }

    private void enviarVendas(String descricao, List<Venda> vendas, Consumer<Venda> envio) {
        informar("Foram localizada(s) " + vendas.size() + " venda(s) " + descricao);
        vendas.forEach(v -> {
            log.info("Enviando venda {} ({})", v.getId(), descricao);
            envio.accept(v);
        });
    }

    /**
     * Envia vendas em blocos: consulta o lote, tenta todas e volta a consultar
     * a base para processar as vendas que surgiram ou pendentes que sobraram
     * (ex.: vendas fechadas enquanto o lote anterior estava sendo enviado).
     * Vendas que continuam pendentes após a tentativa não são retentadas no
     * mesmo ciclo. Para quando a base não tem mais pendentes.
     */
    private void enviarEmBlocos(String descricao, Supplier<List<Venda>> pendentes, Consumer<Venda> envio) {
        Set<Long> tentadas = new HashSet<>();
        for (int bloco = 1; bloco <= MAX_BLOCOS; bloco++) {
            List<Venda> vendas = pendentes.get().stream()
                    .filter(v -> tentadas.add(v.getId()))
                    .collect(Collectors.toList());
            if (vendas.isEmpty())
                return;
            enviarVendas(descricao + " (bloco " + bloco + ")", vendas, envio);
        }
        log.warn("Limite de {} blocos atingido enviando vendas {}; o restante segue no próximo ciclo", MAX_BLOCOS, descricao);
    }

    private void enviarFechadaOuCancelada(Venda v) {
        if ("CANCELADA".equals(v.getEstado()) && !v.isSincronizado()) {
            TicketUtilsTask.send(scannTechUtils, service, v, false);
            // o cancelamento só é enviado se a venda ficou sincronizada
            // após o primeiro envio
            service.findById(v.getId())
                    .filter(Venda::isSincronizado)
                    .ifPresent(atualizada -> TicketUtilsTask.send(scannTechUtils, service, atualizada));
            return;
        }
        TicketUtilsTask.send(scannTechUtils, service, v);
    }

    /**
     * Avisa sobre vendas ou fechamentos diários rejeitados pela Scanntech.
     * Esses itens ficam fora da fila de processamento e precisam ser
     * reprocessados via tela de Auditoria / Reprocessamento.
     */
    private void avisarPendencias() {
        long rejeitadas = service.rejeitadasPelaScanntechDesde(LocalDate.now().minusDays(30).atStartOfDay());
        if (rejeitadas > 0) {
            informar("ATENÇÃO: " + rejeitadas + " venda(s) dos últimos 30 dias rejeitada(s) pela Scanntech "
                    + "e fora da fila. Veja o motivo e reprocesse em Auditoria / Reprocessamento.");
        }
        long fechamentosComErro = fechamentoDiarioService.quantidadeComErro();
        if (fechamentosComErro > 0) {
            informar("ATENÇÃO: " + fechamentosComErro + " fechamento(s) diário(s) rejeitado(s) pela Scanntech. "
                    + "Veja em Auditoria / Reprocessamento.");
        }
    }

    private void informar(String mensagem) {
        log.info(mensagem);
        ViewPrincipal.getIntance().informarDados(mensagem);
    }

    public ScannTechTicketTask(final VendaService service,
                               final ScanntechFechamentoDiarioService fechamentoDiarioService,
                               final ScannTechUtils scannTechUtils) {
        this.service = service;
        this.fechamentoDiarioService = fechamentoDiarioService;
        this.scannTechUtils = scannTechUtils;
    }
}
