/*
 * Lombok data holder, not a persistence entity, recording one send attempt: its type, sale or
 * caixa identifiers, URL, outcome, HTTP status, duration, payloads and counters.
 */
package com.galrinia.motor.model;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ScanntechEnvioLog {

	/**
	 * Intended values for the tipo field.
	 */
	public static final String TIPO_VENDA = "VENDA";

	public static final String TIPO_CANCELAMENTO = "CANCELAMENTO";

	public static final String TIPO_FECHAMENTO = "FECHAMENTO";

	private Long id;
	private LocalDateTime dataHora;
	private String tipo;

	private Long idVenda;
	private Integer numeroCaixa;
	private String numero;
	private LocalDate dataMovimento;
	private String url;

	/**
	 * Primitive, so a builder that never sets it yields false, while the wrapper fields below stay
	 * null.
	 */
	private boolean sucesso;
	private Integer statusHttp;
	private Long duracaoMs;
	private String mensagem;

	private String jsonEnvio;
	private String resposta;

	private Integer tentativas;

	private Integer falhas;
}
