package com.galrinia.motor.integracao.service;

import com.galrinia.motor.api.dto.ProdutoComEstoqueDTO;
import com.galrinia.motor.integracao.dto.envio.SendText;
import com.galrinia.motor.integracao.dto.retorno.SendTextResponse;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.ProdutoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Serviço para notificar via WhatsApp sobre produtos com estoque baixo.
 */
@Service
public class NotificarEstoque {

	private static final Logger log = LoggerFactory.getLogger(NotificarEstoque.class);

	@Autowired
	private ProdutoService produtoService;
	private final ConfigApp config;
	private final ZapSender zapSender;

	public NotificarEstoque(ConfigApp config, ZapSender zapSender) {
		this.config = config;
		this.zapSender = zapSender;
	}

	/**
	 * Método para enviar mensagens via WhatsApp sobre registros de estoque baixo.
	 */
	public void enviar() throws Exception {

		// Lista os produtos com estoque a notificar hoje
		List<ProdutoComEstoqueDTO> registros = produtoService.listarProdutosComEstoqueWhatsappNotificarHoje();

		// Mantém os produtos com estoque positivo, até o mínimo e ainda não notificados hoje
		List<ProdutoComEstoqueDTO> registrosNotificar = registros.stream()
				.filter(p -> p.getEstoque() != null && p.getEstoqueMinimo() != null)
				.filter(p -> p.getEstoque().compareTo(BigDecimal.ZERO) > 0)
				.filter(p -> p.getEstoque().compareTo(p.getEstoqueMinimo()) <= 0)
				.filter(p -> p.getDataNotificacao() == null || LocalDate.now().isAfter(p.getDataNotificacao()))
				.collect(Collectors.toList());
		
		// Se não houver produtos para notificar, retorna
		if (registrosNotificar.isEmpty()) {
			return;
		}

		// Monta a mensagem do texto para enviar
		SendText msg = new SendText();
		msg.setNumber(config.getNumeroProprietario());
		msg.setDelay(1500);
		msg.setText(montarMensagemWhatsapp(registrosNotificar));

		// Enviar registros via API
		SendTextResponse resposta = zapSender.enviar("ESTOQUE", null, msg);
		log.info("Resposta WS: {}", resposta);

		// Atualiza a data de notificação desses produtos
		produtoService.atualizarDataNotificacao(registrosNotificar);
	}

	/**
	 * Monta a mensagem para envio via WhatsApp, incluindo os dados dos produtos com
	 * estoque baixo.
	 */
	public String montarMensagemWhatsapp(List<ProdutoComEstoqueDTO> produtos) {

		String empresa = config.getNomeFantasia() != null ? config.getNomeFantasia() : "Empresa Exemplo";
				
				StringBuilder mensagem = new StringBuilder();
				/**
				 * Cabeçalho
				 */
				mensagem.append("📦").append(" *").append(empresa).append("*\n");
				mensagem.append("━━━━━━━━━━━━━━").append("\n");
				mensagem.append("⚠️").append(" *Alerta de Estoque Baixo*\n");
				mensagem.append("_Produtos com estoque reduzido:_").append("\n\n");
		
				/**
				 * Um bloco por produto, em formato cartão.
				 */
				for (ProdutoComEstoqueDTO produto : produtos) {
					mensagem.append("▪ ").append("*").append(produto.getDescricao()).append("*").append("\n");
					mensagem.append("    Codigo").append(" ").append(produto.getCodigo())
							.append(" · ").append("Minimo").append(" ").append(produto.estoqueMinimo())
						    .append(" · ").append("Atual").append(" ").append(produto.estoque())
						    .append("\n");
				}
		
				/**
				 * Rodapé
				 */
				mensagem.append("━━━━━━━━━━━━━━").append("\n");
				mensagem.append("_").append(empresa).append("_");
		
				return mensagem.toString();
			}
		}
