package com.galrinia.motor.model;

import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Data
@Entity
@Table(name = "venda")
public class Venda {

    @Id
    @SequenceGenerator(
            name = "seq_venda",
            sequenceName = "seq_venda",
            allocationSize = 1
    )
    @GeneratedValue(
            strategy = GenerationType.SEQUENCE,
            generator = "seq_venda"
    )
    @Column(name = "id")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idusuario")
    @JsonBackReference
    private Usuario usuario;

    @Column(name = "idcaixa")
    private Long idcaixa;

    @Column(name = "dt_venda")
    private LocalDateTime dataVenda;

    @Column(name = "nome_cliente")
    private String nomeCliente;

    @Column(name = "valor_total_processado", nullable = false, precision = 20, scale = 5)
    private BigDecimal valor = BigDecimal.ZERO;

    @Column(name = "valor_desconto", precision = 20, scale = 5)
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    @Column(name = "valor_acrescimento", precision = 20, scale = 5)
    private BigDecimal valorAcrescimento = BigDecimal.ZERO;

    /** Situação da venda. */
    @Column(name = "estado_venda")
    private String estado;

    @OneToMany(mappedBy = "venda", cascade = CascadeType.ALL)
    @JsonManagedReference
    private List<VendaProduto> itens;

    @OneToMany(mappedBy = "venda", cascade = CascadeType.ALL)
    @JsonManagedReference
    private List<VendaPagamento> pagamentos;

    // ── Campos opcionais de Ordem de Serviço ──────────────────────────────
    // Não persistidos diretamente.

    /** Estado do fluxo de OS. */
    @Transient private String osEstado;
    /** Número da OS. */
    @Transient private Integer osNumero = 0;
    /** Nome do técnico designado. */
    @Transient private String osNomeTecnico = "";
    /** Tipo de equipamento principal. */
    @Transient private String osEquipamento = "";
    /** Marca/fabricante do equipamento principal. */
    @Transient private String osMarca = "";
    /** Modelo / descrição do equipamento principal. */
    @Transient private String osModelo = "";
    /** Placa ou número de série do equipamento principal. */
    @Transient private String osPlacaSerie = "";
    /** Defeito ou problema relatado pelo cliente. */
    @Transient private String osDefeito = "";
    /** Solução ou parecer técnico. */
    @Transient private String osSolucao = "";
    /** Acessórios entregues junto ao equipamento. */
    @Transient private String osAcessorios = "";
    /** Observações adicionais. */
    @Transient private String osObservacao = "";
    /** Nome do cliente final do equipamento. */
    @Transient private String osCliente = "";
    /** Nome do contato do cliente final. */
    @Transient private String osClienteContato = "";
    /** Telefone do cliente final do equipamento. */
    @Transient private String osClienteTelefone = "";

    /** {@code true} quando esta venda representa uma Ordem de Serviço. */
    @Transient private boolean ordemDeServico = false;

    /** Indicam se a notificação de OS já foi enviada para cada estado. */
    @Transient private boolean osNotificadaCriada = false;
    @Transient private boolean osNotificadaOrcamento = false;
    @Transient private boolean osNotificadaAprovada = false;
    @Transient private boolean osNotificadaConcluida = false;
    @Transient private boolean osNotificadaCancelada = false;

    /** Indica se a notificação WhatsApp de venda fechada já foi enviada. */
    @Transient private boolean notificadoFechadaWhatsapp;

    /** Indica se a notificação WhatsApp de venda cancelada já foi enviada. */
    @Transient private boolean notificadoCanceladaWhatsapp;

    /** Indica se a notificação WhatsApp de orçamento já foi enviada. */
    @Transient private boolean notificadoOrcamentoWhatsapp;

}
