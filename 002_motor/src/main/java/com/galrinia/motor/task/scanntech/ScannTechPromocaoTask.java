/*
 * Pulls the accepted payment promotions from Scanntech, stores them as ScannTechPromocao records,
 * deactivates the ones no longer returned and applies the rest to products. consultar is the
 * scheduled entry. It passes a static busy flag on ViewPrincipal, the "sim" switch and a 30-minute
 * throttle. It then calls registrarSeNova for each record, the two deactivation calls with the
 * returned ids, and ativarPromocaoNoProduto for each record, in that order. The throttle timestamp
 * moves only when the whole sequence finishes, so offline runs, null responses and errors are
 * retried on the next cron tick.
 */
package com.galrinia.motor.task.scanntech;

import com.galrinia.motor.conversor.PromocaoConversor;
import com.galrinia.motor.integracao.scanntech.dto.PromotionResponse;
import com.galrinia.motor.integracao.scanntech.ws.ScannTechUtils;
import com.galrinia.motor.model.ScannTechPromocao;
import com.galrinia.motor.service.ProdutoService;
import com.galrinia.motor.service.ScannTechPromocaoService;
import com.galrinia.motor.util.EthernetUtil;
import com.galrinia.motor.view.ViewPrincipal;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@PropertySource("file:${user.dir}/config.properties")
public class ScannTechPromocaoTask {
    private static final Logger log = LoggerFactory.getLogger(ScannTechPromocaoTask.class);

    /**
     * Only the exact value "sim" enables the task; any other value makes consultar just update the
     * log title and return.
     */
    @Value("${scanntecth.ativo}")
    private String ativo;

    /**
     * Intervalo mínimo entre consultas com sucesso. O agendamento é em minutos
     * (cron), mas a consulta à Scanntech roda no máximo a cada 30 minutos.
     */
    private static final long INTERVALO_MINIMO_CONSULTA_MS = 30 * 60 * 1000L;

    private final ScannTechPromocaoService service;

    private final ProdutoService produtoService;

    private final ScannTechUtils scannTechUtils;

    /**
     * Momento da última consulta concluída com sucesso, para respeitar o
     * intervalo mínimo entre execuções da tarefa.
     */
    private volatile long ultimaConsultaComSucesso;

    /**
     * The property is used as a cron step in the minute field, so ticks fall on clock minutes that
     * are multiples of it; the 30-minute throttle inside decides whether a tick does any work.
     */
    @Scheduled(cron = "0 */${scanntecth.intervalominutos} * * * *")
    public void consultar() {
        // The flag is set inside the try and cleared in finally, so the offline and null-response
        // returns also release it; the two returns before the try never set it.
        if(ViewPrincipal.consultando_promocoes) {
            log.info("Consulta de promoções já em andamento..");
            return;
        }
        if(!"sim".equals(ativo)) {
            ViewPrincipal.getIntance().txtTituloLog.setText("Logs | Tarefas Automáticas desabilitadas..");
            return;
        }

        // respeita o intervalo mínimo de 30 minutos entre execuções da tarefa
        if (System.currentTimeMillis() - ultimaConsultaComSucesso < INTERVALO_MINIMO_CONSULTA_MS) {
            // The field starts at 0, so the first tick after startup always passes. With a
            // 5-minute cron and a success at minute 0, the ticks at minutes 5 to 25 return here,
            // and minute 30 runs (exactly 1,800,000 ms later, not less).
            log.debug("Consulta de promoções adiada: intervalo mínimo de 30 minutos ainda não decorrido");
            return;
        }

        try {
            ViewPrincipal.consultando_promocoes = true;
            // sem internet a promoção não é removida, continua como foi informada
            if (!EthernetUtil.conexaoGoogle()) {
                log.info("Sem conexão com internet");
                ViewPrincipal.getIntance().informarDados("Sem comunicação com internet");
                return;
            }

            log.info("Buscando promoções aceitas..");
            //<< Consulta promoções na ScannTech
            PromotionResponse response = scannTechUtils.consultarPromocoesPorPagamento();
            // sem resposta finaliza sem alterar as promoções
            if(response == null) return;
            // A null conversion becomes an empty list, so an empty result still reaches the
            // deactivation step below, with an empty id list.
            List<ScannTechPromocao> registros = Optional.ofNullable(PromocaoConversor.promocoes(response)).orElseGet(Collections::emptyList);

            ViewPrincipal.getIntance().informarDados("Consulta retornou "+registros.size()+" produtos em promoções aceitas!");

            //<< Registra as promoções novas ou atualiza as existentes
            log.info("Registrando promoções novas");
            // Runs first so that every returned record exists and is marked active before the
            // deactivation below, which receives only the returned ids.
            registros.forEach(this::registrarSeNova);

            //<< Desativa as promoções que não vieram na consulta
            List<Long> ids = registros.stream().map(ScannTechPromocao::getIdscanntech).distinct().collect(Collectors.toList());
            // Records are keyed by Scanntech id plus product code, so one promotion id can appear
            // on several records; distinct passes each id once.
            log.info("Desativando promoções fora da lista de {} id(s) ativos", ids.size());
            service.desativarPromocoes(ids);
            // Product deactivation runs before the activation loop, so applying the returned
            // promotions to products is not undone in the same run.
            produtoService.desativarPromocao(ids);

            //<< Ativa as promoções encontradas
            log.info("Ativando promoções novas em produtos");
            registros.forEach(this::ativarPromocaoNoProduto);
            // Set only after all three steps; an exception in any of them skips this line, so the
            // next tick retries without waiting 30 minutes.
            ultimaConsultaComSucesso = System.currentTimeMillis();
        }catch (CancellationException ex){
            // Cancellation is only logged; finally still clears the busy flag.
            log.info("Busca reiniciada pelo usuário!");
        }catch (Exception e){
            log.error("Erro ao consultar promoções", e);
            ViewPrincipal.getIntance().informarDados("Erro : "+e.getMessage());
        }finally {
            ViewPrincipal.consultando_promocoes = false;
        }
    }

    /**
     * Looks up by Scanntech id and product code. A missing pair is saved as converted; an existing
     * row is kept, gets ativa=true and takes every listed field from the new record before being
     * saved.
     */
    private void registrarSeNova(ScannTechPromocao r) {
        ScannTechPromocao promocao = service.findTopByIdscanntechAndCodigo(r.getIdscanntech(), r.getCodigo());
        if(promocao == null)
            service.salvar(r);
        else{
            promocao.setAtiva(true);
            promocao.setTitulo(r.getTitulo());
            promocao.setDescricao(r.getDescricao());
            promocao.setTipo(r.getTipo());
            promocao.setPreco(r.getPreco());
            promocao.setDesconto(r.getDesconto());
            promocao.setPaga(r.getPaga());
            promocao.setQuantidade(r.getQuantidade());
            promocao.setLimite_promocacao_por_ticket(r.getLimite_promocacao_por_ticket());
            promocao.setVingencia_inicio(r.getVingencia_inicio());
            promocao.setVingencia_fim(r.getVingencia_fim());

            promocao.setPorPagamento(r.isPorPagamento());
            promocao.setCodigo_tipo_pagamento(r.getCodigo_tipo_pagamento());
            promocao.setTipo_pag_credito(r.isTipo_pag_credito());
            promocao.setTipo_pag_debito(r.isTipo_pag_debito());
            service.salvar(promocao);
        }
    }

    private void ativarPromocaoNoProduto(ScannTechPromocao r) {
        // At most one of the three flags is true, and any other tipo sends all three as false.
        // Example: tipo PRECIO_FIJO gives false, true, false.
        boolean levaPaga = "LLEVA_PAGA".equals(r.getTipo());
        boolean precoFixo = "PRECIO_FIJO".equals(r.getTipo());
        boolean descontoVariavel = "DESCUENTO_VARIABLE".equals(r.getTipo());
        // A null per-ticket limit becomes BigDecimal zero; a limit of 3 becomes 3.
        BigDecimal limitePorTicket = new BigDecimal(
                Optional.ofNullable(r.getLimite_promocacao_por_ticket()).orElse(0L));
        produtoService.ativarPromocao(
                r.getIdscanntech(), r.getCodigo(),
                levaPaga, precoFixo, descontoVariavel,
                r.getPreco(),
                r.getQuantidade(),
                r.getPaga(),
                r.getDesconto(),
                limitePorTicket,
                r.isPorPagamento());
    }

    public ScannTechPromocaoTask(final ScannTechPromocaoService service, final ProdutoService produtoService,
                                 final ScannTechUtils scannTechUtils) {
        this.service = service;
        this.produtoService = produtoService;
        this.scannTechUtils = scannTechUtils;
    }
}
