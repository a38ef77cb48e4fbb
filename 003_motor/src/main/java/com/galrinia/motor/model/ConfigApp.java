/*
 * Holds the application's settings as one mutable bean: login and API connection values,
 * notification switches, stock and account-due thresholds, scan timing, company details, messaging
 * instance state and service-order client notification switches. Callers read and write every
 * value through Lombok-generated getters and setters.
 */
package com.galrinia.motor.model;

import lombok.Data;

@Data
public class ConfigApp {

    private String usuario;
    private String senha;
    private String url;
    private String urlApi;
    private String tokenApi;
    private String globalTokenApi;
    private String instanceNameApi;
    private String numeroNotificar;
    private String numeroProprietario;
    /**
     * Switches like this one are typed String rather than boolean, so what counts as on depends on
     * how callers compare the text.
     */
    private String ativarLogPanoramico;
    private String ativarNotificacaoAberturaDeCaixa;
    private String ativarNotificacaoFechamentoDeCaixa;
    private String ativarNotificacaoSuprimento;
    private String ativarNotificacaoSangria;
    private String ativarNotificacaoOrcamento;
    private String ativarNotificacaoVenda;
    private String ativarNotificacaoCancelamentoVendaOrcamento;
    private String ativarNotificacaoEstoqueMinimo;
    private String ativarNotificacaoContaReceberVencendoVencida;
    private String ativarNotificacaoContaPagarVencendoVencida;
    private String ativarNotificacaoNFeNFCePendente;
    private String ativarNotificacaoNFeNFCeInutilizada;
    private String ativarNotificacaoNFeNFCeCancelada;
    private String ativarNotificacaoOrdemServico;
    private String ativarNotificacaoCancelada;
    /**
     * Thresholds and day counts are also kept as text, so any numeric use needs parsing first.
     */
    private String configEstoqueDiasNotificar;
    private String configEstoqueMinimoMenorIgual;
    private String configEstoqueMinimoMaiorIgual;
    private String configDiasVencimentoContaReceber;
    private String configDiasVencimentoContaPagar;
    private String configDiasAposVencimentoContaReceber;
    private String configDiasAposVencimentoContaPagar;
    private String configContaRepetirDias;
    private String nomeFantasia;
    private String nomeEmpresa;
    private String dataVerificarDados;
    private String horarioVarredura;
    private String minutoVarredura;
    private String minutoRegistro;
    /**
     * These three are Integer, not int, so they stay null until set, and unboxing a null throws
     * NullPointerException.
     */
    private Integer diasBuscarRegistros;
    private Integer delayEntreEnviosSeg;
    private Integer maxRegistrosPorLote;
    private String statusInstancia;
    private String ownerJid;

    private String telefoneEmpresa;
    private String ativarNotifOSClienteCriada;
    private String ativarNotifOSClienteOrcamento;
    private String ativarNotifOSClienteAprovada;
    private String ativarNotifOSClienteConcluida;
    private String ativarNotifOSClienteCancelada;
}
