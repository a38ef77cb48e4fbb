package com.galrinia.motor.service;

import com.galrinia.motor.integracao.scanntech.dto.CaixaScanntech;
import com.galrinia.motor.integracao.scanntech.excessoes.ScanntechExcecao;
import com.galrinia.motor.integracao.scanntech.ws.ScannTechUtils;
import com.galrinia.motor.model.ScanntechFechamentoDiario;
import com.galrinia.motor.model.dto.FechamentoCalculadoDTO;
import com.galrinia.motor.model.dto.FechamentoComparativo;
import com.galrinia.motor.repository.CaixaRepository;
import com.galrinia.motor.repository.ScanntechFechamentoDiarioRepository;
import com.galrinia.motor.repository.VendaRepository;
import com.galrinia.motor.task.scanntech.util.TicketUtilsTask;
import com.galrinia.motor.util.DataUtils;
import com.galrinia.motor.util.genson.GensonUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Processa os fechamentos diários da Scanntech (um por caixa/dia). O serviço:
 * <ul>
 *   <li>envia os fechamentos de dias anteriores a hoje ainda não enviados;</li>
 *   <li>reenvia fechamentos já enviados quando os totais mudaram desde o envio;</li>
 *   <li>não envia o fechamento de um dia enquanto houver vendas dele ainda na
 *       fila de envio;</li>
 *   <li>grava o estado de cada dia no banco local e olha no máximo
 *       {@value #DIAS_JANELA} dias para trás (automático): pedidos mais
 *       antigos só saem com o reprocessamento ({@link #marcarParaEnvio}).</li>
 * </ul>
 */
@Service
@AllArgsConstructor
public class ScanntechFechamentoDiarioService {

    private static final Logger log = LoggerFactory.getLogger(ScanntechFechamentoDiarioService.class);

    /** Controle gravado na primeira execução: início dos envios automáticos. */
    private static final String CHAVE_INICIO = "fechamento_diario_inicio";

    /** Dias para trás olhados em execução automática (janela móvel). */
    private static final int DIAS_JANELA = 60;

    private static final int MAX_MENSAGEM = 4000;

    private final VendaRepository vendaRepository;

    private final CaixaRepository caixaRepository;

    private final ScanntechFechamentoDiarioRepository repository;

    private final ScannTechUtils scannTechUtils;

    private final DataUtils dataUtils;

    /**
     * Uma execução completa: calcula o que falta, envia e registra o resumo
     * no log.
     */
    public void processar(Consumer<String> informar) {
        if(!repository.disponivel()) {
            informar.accept("ATENÇÃO: banco local indisponível, fechamentos diários não enviados (evita reenvio repetido sem controle)");
            return;
        }
        LocalDate hoje = LocalDate.now();
        LocalDate inicioAutomatico = Collections.max(Arrays.asList(
                inicioControle(hoje),
                dataUtils.data(),
                hoje.minusDays(DIAS_JANELA)));
        // Pedidos pendentes anteriores à janela automática também entram
        List<ScanntechFechamentoDiario> pedidosAntigos = repository.findPendentesAntesDe(inicioAutomatico);
        LocalDate inicio = pedidosAntigos.stream()
                .map(ScanntechFechamentoDiario::getData)
                .min(Comparator.naturalOrder())
                .orElse(inicioAutomatico);
        if(!inicio.isBefore(hoje)) {
            return; // nada fechado ainda
        }
        // Estado já gravado localmente
        Map<List<Object>, ScanntechFechamentoDiario> registros = new HashMap<>();
        repository.findEntre(inicio, hoje.minusDays(1)).forEach(r -> registros.put(chave(r.getNumeroCaixa(), r.getData()), r));
        Set<List<Object>> pedidos = pedidosAntigos.stream()
                .map(r -> chave(r.getNumeroCaixa(), r.getData())).collect(Collectors.toSet());
        // Caixas/dias com vendas ainda na fila de envio: o fechamento espera para sair
        // depois das vendas do dia
        Set<List<Object>> diasComVendasNaFila = vendaRepository
                .findCaixasDiasComVendasNaFila(inicio.atStartOfDay(), hoje.atStartOfDay()).stream()
                .map(d -> chave(d.getNumero(), d.getData())).collect(Collectors.toSet());

        // Dias fechados do intervalo com vendas (dias zerados são marcados sem enviar)
        List<FechamentoCalculadoDTO> calculados = vendaRepository.findTotaisFechamento(inicio.atStartOfDay(), hoje.atStartOfDay());
        Set<List<Object>> diasComVendas = calculados.stream().map(ScanntechFechamentoDiarioService::chave).collect(Collectors.toSet());
        // A janela automática não se aplica aos dias pedidos explicitamente
        List<FechamentoCalculadoDTO> aEnviar = calculados.stream()
                .filter(c -> !c.getData().isBefore(inicioAutomatico) || pedidos.contains(chave(c)))
                .filter(c -> precisaEnviar(c, registros.get(chave(c))))
                .filter(c -> {
                    boolean aguardando = diasComVendasNaFila.contains(chave(c));
                    if(aguardando) {
                        informar.accept("Fechamento do caixa " + c.getNumero() + " de " + DIA.format(c.getData()) + " aguardando o envio das vendas do dia");
                    }
                    return !aguardando;
                })
                .collect(Collectors.toList());

        long enviados = aEnviar.stream()
                .filter(c -> {
                    informar.accept("Enviando fechamento do caixa " + c.getNumero() + " de " + DIA.format(c.getData()));
                    return enviar(c, registros.get(chave(c)));
                })
                .count();

        // Pedidos em aberto de dias sem vendas ficam registrados como SEM_VENDAS
        pedidosEmAberto(registros.values(), pedidosAntigos).stream()
                .filter(r -> !diasComVendas.contains(chave(r.getNumeroCaixa(), r.getData())))
                .forEach(r -> {
                    r.setStatus("SEM_VENDAS");
                    r.setMensagem("Caixa sem vendas no dia: fechamento zerado não é enviado");
                    r.setAtualizadoEm(LocalDateTime.now());
                    repository.salvar(r);
                });

        log.info("Fechamentos diários: {} de {} enviado(s) com sucesso nesta execução", enviados, aEnviar.size());
    }

    /**
     * Marca fechamentos como PENDENTE para reenvio; os já enviados só são
     * marcados quando {@code forcar}.
     *
     * @param dias pares {@code [Integer numeroCaixa, LocalDate data]}
     */
    public int marcarParaEnvio(Collection<List<Object>> dias, boolean forcar, String motivo) {
        Map<List<Object>, ScanntechFechamentoDiario> existentes = new HashMap<>();
        Optional<LocalDate> menor = dias.stream().map(d -> (LocalDate) d.get(1)).min(Comparator.naturalOrder());
        Optional<LocalDate> maior = dias.stream().map(d -> (LocalDate) d.get(1)).max(Comparator.naturalOrder());
        if(menor.isPresent()) {
            repository.findEntre(menor.get(), maior.get()).forEach(r -> existentes.put(chave(r.getNumeroCaixa(), r.getData()), r));
        }
        String mensagem = StringUtils.abbreviate(motivo, MAX_MENSAGEM);
        List<List<Object>> marcar = dias.stream()
                .filter(dia -> forcar
                        || !Optional.ofNullable(existentes.get(dia)).map(ScanntechFechamentoDiario::getStatus).filter("ENVIADO"::equals).isPresent())
                .collect(Collectors.toList());
        marcar.forEach(dia -> repository.marcarPendente((Integer) dia.get(0), (LocalDate) dia.get(1), mensagem));
        log.info("{} fechamento(s) diário(s) marcado(s) para envio: {}", marcar.size(), motivo);
        return marcar.size();
    }

    /** Quantidade de fechamentos diários com erro definitivo. */
    public long quantidadeComErro() {
        try {
            return repository.countByStatus("ERRO");
        } catch(Exception e) {
            log.error("Erro ao contar fechamentos diários com erro", e);
            return 0L;
        }
    }

    /**
     * Comparativo entre os totais do ERP e o que foi enviado à API por caixa e
     * dia, para conferência de divergências.
     */
    public List<FechamentoComparativo> comparativo(LocalDate inicio, LocalDate fim) {
        Map<List<Object>, ScanntechFechamentoDiario> registros = new HashMap<>();
        try {
            repository.findEntre(inicio, fim).forEach(r -> registros.put(chave(r.getNumeroCaixa(), r.getData()), r));
        } catch(Exception e) {
            log.error("Erro ao consultar fechamentos diários de {} a {}", inicio, fim, e);
            throw new IllegalStateException("Erro ao consultar os fechamentos diários locais", e);
        }
        List<FechamentoComparativo> linhas = vendaRepository
                .findTotaisFechamento(inicio.atStartOfDay(), fim.plusDays(1).atStartOfDay()).stream()
                .map(c -> comparar(c, registros.remove(chave(c))))
                .collect(Collectors.toCollection(ArrayList::new));
        // Registros locais sem correspondente nas vendas: linha só do envio
        registros.values().stream().map(r -> comparar(null, r)).forEach(linhas::add);
        linhas.sort(Comparator.comparing(FechamentoComparativo::getData).thenComparing(FechamentoComparativo::getNumeroCaixa));
        return linhas;
    }

    /** Monta a linha de comparação; nos sem registro "enviado" as colunas de envio ficam nulas. */
    private static FechamentoComparativo comparar(FechamentoCalculadoDTO c, ScanntechFechamentoDiario r) {
        BigDecimal liquidoErp = c != null ? c.getTotal().subtract(c.getTotalCancelado()) : BigDecimal.ZERO;
        boolean aceito = r != null && "ENVIADO".equals(r.getStatus());
        BigDecimal liquidoEnviado = aceito && r.getTotal() != null
                ? r.getTotal().subtract(r.getTotalCancelado()) : null;
        return FechamentoComparativo.builder()
                .numeroCaixa(c != null ? c.getNumero() : r.getNumeroCaixa())
                .data(c != null ? c.getData() : r.getData())
                .quantidadeErp(c != null ? c.getQuantidade().intValue() : 0)
                .canceladasErp(c != null ? c.getQuantidadeCanceladas().intValue() : 0)
                .liquidoErp(liquidoErp)
                .situacao(r != null ? r.getStatus() : "SEM REGISTRO LOCAL")
                .quantidadeEnviada(aceito ? r.getQuantidade() : null)
                .liquidoEnviado(liquidoEnviado)
                .diferenca(r == null ? null : liquidoErp.subtract(Optional.ofNullable(liquidoEnviado).orElse(BigDecimal.ZERO)))
                .tentativas(r != null ? r.getTentativas() : 0)
                .enviadoEm(r != null ? r.getEnviadoEm() : null)
                .mensagem(r != null ? r.getMensagem() : "Enviado pela rotina anterior, sem histórico local")
                .build();
    }

    /** Chave de dia/caixa (lista: equals/hashCode prontos). */
    public static List<Object> chave(Integer numeroCaixa, LocalDate data) {
        return Arrays.asList(numeroCaixa, data);
    }

    private static List<Object> chave(FechamentoCalculadoDTO c) {
        return chave(c.getNumero(), c.getData());
    }

    private static boolean precisaEnviar(FechamentoCalculadoDTO c, ScanntechFechamentoDiario anterior) {
        if(anterior != null && !"PENDENTE".equals(anterior.getStatus())) {
            boolean mesmosTotais = anterior.mesmosTotais(
                    c.getQuantidade().intValue(), c.getQuantidadeCanceladas().intValue(),
                    c.getTotal(), c.getTotalCancelado());
            if(!mesmosTotais && "ENVIADO".equals(anterior.getStatus())) {
                log.warn("Totais do caixa {} em {} mudaram desde o envio ({} vendas/{} -> {} vendas/{}); reenviando o fechamento",
                        c.getNumero(), c.getData(), anterior.getQuantidade(), anterior.getTotal(),
                        c.getQuantidade(), c.getTotal());
            }
            return !mesmosTotais;
        }
        return true;
    }

    /**
     * Monta e envia o fechamento e grava o resultado (aceite ou erro) de
     * imediato; no aceite, as vendas do caixa até o fim do dia fechado são
     * marcadas como sincronizadas.
     *
     * @return true quando o fechamento foi aceito pela Scanntech
     */
    private boolean enviar(FechamentoCalculadoDTO c, ScanntechFechamentoDiario anterior) {
        BigDecimal total = c.getTotal();
        BigDecimal totalCancelado = c.getTotalCancelado();
        CaixaScanntech dto = CaixaScanntech.builder()
                .fechaVentas(c.getData())
                .cantidadMovimientos(c.getQuantidade().intValue())
                .cantidadCancelaciones(c.getQuantidadeCanceladas().intValue())
                .montoVentaLiquida(total.subtract(totalCancelado))
                .montoCancelaciones(totalCancelado)
                .build();
        ScanntechFechamentoDiario registro = ScanntechFechamentoDiario.builder()
                .numeroCaixa(c.getNumero())
                .data(c.getData())
                .quantidade(c.getQuantidade().intValue())
                .quantidadeCanceladas(c.getQuantidadeCanceladas().intValue())
                .total(total)
                .totalCancelado(totalCancelado)
                .tentativas(anterior != null ? anterior.getTentativas() + 1 : 1)
                .atualizadoEm(LocalDateTime.now())
                .build();
        boolean sucesso = false;
        try {
            scannTechUtils.enviarCaixa(c.getNumero(), dto);
            registro.setStatus("ENVIADO");
            registro.setEnviadoEm(LocalDateTime.now());
            registro.setMensagem("Aceito pela Scanntech");
            sucesso = true;
            // Todas as vendas do dia e dos dias anteriores (até o fim do dia fechado) saem da fila
            try {
                caixaRepository.marcarComoSincronizadasAte(c.getNumero(), c.getData().plusDays(1).atStartOfDay(),
                        new GensonUtil<CaixaScanntech>().serialize(dto));
            } catch(Exception e) {
                log.error("Fechamento do caixa {} em {} aceito, mas não foi possível marcar as vendas como sincronizadas", c.getNumero(), c.getData(), e);
            }
        } catch(Exception e) {
            int status = e instanceof ScanntechExcecao ? ((ScanntechExcecao) e).getStatusHttp() : 0;
            boolean tentarDeNovo = TicketUtilsTask.erroTemporario(status);
            registro.setStatus(tentarDeNovo ? "PENDENTE" : "ERRO");
            registro.setStatusHttp(status == 0 ? null : status);
            registro.setMensagem(StringUtils.abbreviate(Optional.ofNullable(e.getMessage()).orElse(e.getClass().getSimpleName()), MAX_MENSAGEM));
            if(anterior != null) {
                registro.setEnviadoEm(anterior.getEnviadoEm());
            }
            log.error("Erro {} ao enviar fechamento do caixa {} em {} ({}): {}", status, c.getNumero(), c.getData(),
                    tentarDeNovo ? "nova tentativa no próximo ciclo" : "definitivo, aguarda reprocessamento manual", registro.getMensagem(), e);
        }
        try {
            repository.salvar(registro);
        } catch(Exception e) {
            log.error("Fechamento do caixa {} em {} processado, mas não foi possível gravar o estado no banco local", c.getNumero(), c.getData(), e);
        }
        return sucesso;
    }

    /** Pedidos ainda em aberto cruzados com o estado local (um registro por dia/caixa). */
    private static List<ScanntechFechamentoDiario> pedidosEmAberto(Collection<ScanntechFechamentoDiario> registros,
            List<ScanntechFechamentoDiario> antigos) {
        Map<List<Object>, ScanntechFechamentoDiario> pendentes = new HashMap<>();
        registros.stream().filter(r -> "PENDENTE".equals(r.getStatus()))
                .forEach(r -> pendentes.put(chave(r.getNumeroCaixa(), r.getData()), r));
        antigos.forEach(r -> pendentes.put(chave(r.getNumeroCaixa(), r.getData()), r));
        return new ArrayList<>(pendentes.values());
    }

    /**
     * Início dos envios automáticos, gravado na primeira execução como o dia
     * anterior; dias anteriores a ele só vão ao reprocessamento manual.
     */
    private LocalDate inicioControle(LocalDate hoje) {
        String valor = repository.controle(CHAVE_INICIO);
        if(valor != null) {
            return LocalDate.parse(valor);
        }
        LocalDate inicio = hoje.minusDays(1);
        repository.gravarControle(CHAVE_INICIO, inicio.toString());
        log.info("Controle de fechamentos diários iniciado em {}", inicio);
        return inicio;
    }

    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
}
