/*
 * JPA entity holding the application's stored settings in table config_app. It keeps database
 * connection values, API access data, company names, per-event notification switches, calculation
 * and scheduling parameters, automatic charge settings, batch sending parameters, and instance and
 * phone identity. Lombok's @Data generates the getters, setters, equals, hashCode and toString
 * from every field, so the entity is plain state with no behaviour of its own. Some fields start
 * with values set in Java, but those values only apply to objects built with the constructor.
 */
package com.galrinia.motor.model.local;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "config_app")
@Data
public class ConfigAppEntity {

    /**
     * The database's identity column assigns the key on insert, so id stays null on a new object
     * until it is persisted and flushed.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Each length sets the column size used for schema generation, so a value longer than 200 here
     * may be rejected by the database.
     */
    @Column(name = "db_usuario", length = 200)
    private String usuario;

    @Column(name = "db_senha", length = 500)
    private String senha;

    @Column(name = "db_url", length = 500)
    private String url;

    // === API ===
    @Column(name = "api_url", length = 300)
    private String urlApi;

    @Column(name = "api_token", length = 300)
    private String tokenApi;

    @Column(name = "api_global_token", length = 300)
    private String globalTokenApi;

    @Column(name = "api_instance", length = 200)
    private String instanceNameApi;

    @Column(name = "api_numero_notificar", length = 30)
    private String numeroNotificar;

    // === Empresa ===
    @Column(name = "nome_empresa", length = 200)
    private String nomeEmpresa;

    @Column(name = "nome_fantasia", length = 200)
    private String nomeFantasia;

    // === Flags de notificações ===
    @Column(name = "notif_abertura_caixa")
    private String ativarNotificacaoAberturaDeCaixa;

    /**
     * The flag columns have no length, so the JPA default of 255 applies to them. They hold text,
     * not Boolean like cobrancaAutomaticaAtivar, so their meaning depends on how callers compare
     * the stored string.
     */
    @Column(name = "notif_fechamento_caixa")
    private String ativarNotificacaoFechamentoDeCaixa;

    @Column(name = "notif_suprimento")
    private String ativarNotificacaoSuprimento;

    @Column(name = "notif_sangria")
    private String ativarNotificacaoSangria;

    @Column(name = "notif_orcamento")
    private String ativarNotificacaoOrcamento;

    @Column(name = "notif_venda")
    private String ativarNotificacaoVenda;

    @Column(name = "notif_cancelamento_venda")
    private String ativarNotificacaoCancelamentoVendaOrcamento;

    @Column(name = "notif_estoque_minimo")
    private String ativarNotificacaoEstoqueMinimo;

    @Column(name = "notif_conta_receber")
    private String ativarNotificacaoContaReceberVencendoVencida;

    @Column(name = "notif_conta_pagar")
    private String ativarNotificacaoContaPagarVencendoVencida;

    @Column(name = "notif_nfe_pendente")
    private String ativarNotificacaoNFeNFCePendente;

    @Column(name = "notif_nfe_inutilizada")
    private String ativarNotificacaoNFeNFCeInutilizada;

    @Column(name = "notif_nfe_cancelada")
    private String ativarNotificacaoNFeNFCeCancelada;

    @Column(name = "notif_ordem_servico")
    private String ativarNotificacaoOrdemServico;

    // === Parâmetros de cálculo ===
    @Column(name = "config_estoque_dias_notificar")
    private String configEstoqueDiasNotificar;

    /**
     * These parameters are stored as text even where they look numeric, so any arithmetic on them
     * must first parse the string and handle an empty or null value.
     */
    @Column(name = "config_estoque_min_menor")
    private String configEstoqueMinimoMenorIgual;

    @Column(name = "config_estoque_min_maior")
    private String configEstoqueMinimoMaiorIgual;

    @Column(name = "config_dias_vcto_cr")
    private String configDiasVencimentoContaReceber;

    @Column(name = "config_dias_apos_cr")
    private String configDiasAposVencimentoContaReceber;

    @Column(name = "config_dias_vcto_cp")
    private String configDiasVencimentoContaPagar;

    @Column(name = "config_dias_apos_cp")
    private String configDiasAposVencimentoContaPagar;

    @Column(name = "config_conta_repetir_dias")
    private String configContaRepetirDias;

    // === Linha do tempo ===
    @Column(name = "data_verificar_dados")
    private String dataVerificarDados;

    /**
     * The hour and minute of the scan are kept in separate text columns, and both must be read
     * together to form one time.
     */
    @Column(name = "horario_varredura")
    private String horarioVarredura;

    @Column(name = "minuto_varredura")
    private String minutoVarredura;

    @Column(name = "minuto_registro")
    private String minutoRegistro;

    // === Cobrança automática ===
    @Column(name = "cobranca_ativar")
    private Boolean cobrancaAutomaticaAtivar = false;

    /**
     * Defaults such as 8 here, or 1, 7 and 3 below, are set only when the object is constructed.
     * When Hibernate loads a row, it overwrites each field with the column value, so a NULL column
     * yields null, not the default.
     */
    @Column(name = "cobranca_horario")
    private Integer cobrancaAutomaticaHorario = 8;

    @Column(name = "cobranca_min_dias_atraso")
    private Integer cobrancaAutomaticaMinDiasAtraso = 1;

    @Column(name = "cobranca_intervalo_reenvio")
    private Integer cobrancaAutomaticaIntervaloReenvio = 7;

    @Column(name = "cobranca_max_tentativas")
    private Integer cobrancaAutomaticaMaxTentativas = 3;

    @Column(name = "cobranca_telefone_proprietario", length = 30)
    private String cobrancaAutomaticaTelefoneProprietario;

    @Column(name = "cobranca_msg_pix", length = 1000)
    private String cobrancaAutomaticaMsgPix;

    @Column(name = "pix_chave", length = 200)
    private String pixChave;

    // === Outras flags ===
    @Column(name = "ativar_log_panoramico")
    private String ativarLogPanoramico;

    // === Parâmetros de envio ===
    @Column(name = "dias_buscar_registros")
    private Integer diasBuscarRegistros = 3;

    /**
     * Defaults to 3, like diasBuscarRegistros above, and these defaults are not written into the
     * column definition.
     */
    @Column(name = "delay_entre_envios_seg")
    private Integer delayEntreEnviosSeg = 3;

    @Column(name = "max_registros_por_lote")
    private Integer maxRegistrosPorLote = 10;

    // === Status da Instância ===
    @Column(name = "status_instancia", length = 30)
    private String statusInstancia;

    // === JID / Telefone ===
    @Column(name = "owner_jid", length = 100)
    private String ownerJid;

    /**
     * The length of 30 matches numeroNotificar and cobrancaAutomaticaTelefoneProprietario, so
     * phone values moved between these fields fit.
     */
    @Column(name = "telefone_empresa", length = 30)
    private String telefoneEmpresa;

    // === Notificação ao Cliente quando Ordem de Serviço é alterada ===
    @Column(name = "notif_os_cli_criada")
    private String ativarNotifOSClienteCriada;    // ao criar ordem de serviço

    @Column(name = "notif_os_cli_orcamento")
    private String ativarNotifOSClienteOrcamento; // quando status Orçamento

    @Column(name = "notif_os_cli_aprovada")
    private String ativarNotifOSClienteAprovada;  // quando status Aprovada

    @Column(name = "notif_os_cli_concluida")
    private String ativarNotifOSClienteConcluida; // quando status Concluída

    /**
     * Each order-status switch is its own nullable column, so enabling one has no effect on the
     * others.
     */
    @Column(name = "notif_os_cli_cancelada")
    private String ativarNotifOSClienteCancelada; // quando status Cancelada

}
