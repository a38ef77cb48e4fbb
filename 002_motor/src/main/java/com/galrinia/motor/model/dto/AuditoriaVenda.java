/*
 * Classifies a sale for auditing of its Scanntech send flow. The factory de reduces the sale
 * projection's flags to one Situacao and a reason text, and takes the attempt count and last send
 * data from the latest log when one is given. inexistente builds the record for an id with no sale
 * row. The is methods combine situacao, estado and elegivel to tell whether the sale can be sent
 * again.
 */
package com.galrinia.motor.model.dto;

import com.galrinia.motor.model.ScanntechEnvioLog;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/** Situação da venda no fluxo de envio à Scanntech. */
@Data
@Builder
public class AuditoriaVenda {

    /**
     * Each constant carries a Portuguese label for display, read through getDescricao.
     */
    public enum Situacao {
        ENVIADA("Enviada"),
        NA_FILA("Na fila de envio"),
        ERRO_TEMPORARIO("Erro - nova tentativa automática"),
        TRAVADA("Travada - fila automática ignora"),
        REJEITADA("Rejeitada pela Scanntech"),
        CANCELAMENTO_PENDENTE("Cancelamento não enviado"),
        NAO_ELEGIVEL("Não marcada para Scanntech no ERP"),
        OUTRO_ESTADO("Não enviável (estado da venda)"),
        INEXISTENTE("Numeração inexistente no banco");

        private final String descricao;

        Situacao(String descricao) {
            this.descricao = descricao;
        }

        public String getDescricao() {
            return descricao;
        }
    }

    private Long id;
    private Integer caixa;
    private LocalDateTime dataVenda;
    private String estado;
    private BigDecimal total;

    private Situacao situacao;
    /** Explicação do status, em português (retorno da Scanntech ou regra). */
    private String motivo;

    private boolean elegivel;
    private int tentativas;
    private LocalDateTime ultimoEnvio;
    private Integer ultimoStatusHttp;

    public boolean isEnviada() {
        return situacao == Situacao.ENVIADA;
    }

    /** Só FECHADA/CANCELADA podem ser mandadas ao endpoint. */
    public boolean isReprocessavel() {
        // A null estado is not in the list, so it yields false.
        return Arrays.asList("FECHADA", "CANCELADA").contains(estado);
    }

    public boolean isPendenciaReprocessavel() {
        // Records built by inexistente have elegivel false and no estado, so they never count as
        // pending.
        return !isEnviada() && isReprocessavel() && elegivel;
    }

    /** Monta a auditoria a partir do registro de venda e, se houver, do último log de envio. */
    public static AuditoriaVenda de(VendaAuditoriaDTO v, ScanntechEnvioLog ultimo) {
        String retorno = StringUtils.defaultIfBlank(v.getRetorno(), "sem retorno gravado");
        // A FECHADA sale needs only sincronizado, while a CANCELADA one also needs
        // sincronizadoCancelada; for example, a CANCELADA sale with sincronizado true and the
        // cancellation flag false is not complete.
        boolean aceitaPorCompleto = sim(v.getSincronizado())
                && ("FECHADA".equals(v.getEstado()) || sim(v.getSincronizadoCancelada()));

        Situacao situacao;
        String motivo;
        // Checks run in order and the first match wins. The state test comes first, so a sale in
        // another state never shows as ENVIADA. Full acceptance is tested before eligibility, so a
        // sent sale stays ENVIADA even when elegivel is false.
        if (!Arrays.asList("FECHADA", "CANCELADA").contains(v.getEstado())) {
            situacao = Situacao.OUTRO_ESTADO;
            motivo = "Venda em estado " + v.getEstado()
                    + ": só vendas FECHADA ou CANCELADA são enviadas";
        } else if (aceitaPorCompleto) {
            situacao = Situacao.ENVIADA;
            motivo = "";
        } else if (!sim(v.getElegivel())) {
            situacao = Situacao.NAO_ELEGIVEL;
            motivo = "scanntech_promocao = false na venda: o integrador não envia";
        } else if (sim(v.getErro400())) {
            situacao = Situacao.REJEITADA;
            motivo = retorno + " | erro definitivo, não volta sozinha para a fila";
        } else if (sim(v.getErro()) && sim(v.getErroReenvio())) {
            situacao = Situacao.TRAVADA;
            motivo = retorno + " | marcada com scanntech_erro_reenvio, a fila automática não a pega mais";
        } else if (sim(v.getErro())) {
            situacao = Situacao.ERRO_TEMPORARIO;
            motivo = retorno;
        } else if (!sim(v.getSincronizado())) {
            situacao = Situacao.NA_FILA;
            motivo = "Aguardando a próxima execução do envio";
        } else {
            situacao = Situacao.CANCELAMENTO_PENDENTE;
            motivo = "Venda enviada, mas o cancelamento não";
        }

        // A null payment count is taken as zero; for example, a queued sale with none gets the
        // motivo "Aguardando a próxima execução do envio | venda sem pagamentos".
        if (situacao != Situacao.ENVIADA
                && Optional.ofNullable(v.getQtdPagamentos()).orElse(0L) == 0) {
            motivo += " | venda sem pagamentos";
        }

        return AuditoriaVenda.builder()
                .id(v.getId())
                .caixa(v.getCaixa())
                .dataVenda(v.getDataVenda())
                .estado(v.getEstado())
                .total(v.getTotal())
                .situacao(situacao)
                .motivo(motivo)
                .elegivel(sim(v.getElegivel()))
                .tentativas(ultimo != null && ultimo.getTentativas() != null ? ultimo.getTentativas().intValue() : 0)
                .ultimoEnvio(ultimo != null ? ultimo.getDataHora() : v.getDataEnvio())
                .ultimoStatusHttp(ultimo != null ? ultimo.getStatusHttp() : null)
                .build();
    }

    /** Numeração consultada que não existe na tabela de vendas. */
    public static AuditoriaVenda inexistente(Long id) {
        return AuditoriaVenda.builder()
                .id(id)
                .situacao(Situacao.INEXISTENTE)
                .motivo("Não existe venda com este código no banco (sequência pulada ou registro excluído)")
                .build();
    }

    // null conta como falso
    private static boolean sim(Boolean valor) {
        return Boolean.TRUE.equals(valor);
    }
}
