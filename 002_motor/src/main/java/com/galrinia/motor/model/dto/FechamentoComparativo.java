package com.galrinia.motor.model.dto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

import lombok.Builder;
import lombok.Data;

/**
 * Compara o fechamento do ERP com o registro local de envio ao Scanntech.
 */
@Data
@Builder
public class FechamentoComparativo {

    public static final String SEM_REGISTRO = "SEM REGISTRO LOCAL";

    /** Número do caixa. */
    private Integer numeroCaixa;

    /** Data do fechamento. */
    private LocalDate data;

    /** Quantidade informada pelo ERP. */
    private int quantidadeErp;

    /** Quantidade de cancelados informada pelo ERP. */
    private int canceladasErp;

    /** Valor líquido informado pelo ERP. */
    private BigDecimal liquidoErp;

    /** Situação do registro local, por exemplo ENVIADO ou {@link #SEM_REGISTRO}. */
    private String situacao;

    /** Quantidade enviada ao Scanntech (se houver registro). */
    private Integer quantidadeEnviada;

    /** Total líquido enviado ao Scanntech (se houver registro). */
    private BigDecimal liquidoEnviado;

    /** Diferença de valor; diferente de zero indica divergência. */
    private BigDecimal diferenca;

    /** Tentativas de envio. */
    private int tentativas;

    /** Instante do envio. */
    private LocalDateTime enviadoEm;

    /** Mensagem do registro local. */
    private String mensagem;

    /** {@code true} quando o fechamento foi aceito pelo Scanntech. */
    public boolean isAceito() {
        return "ENVIADO".equals(situacao);
    }

    /** {@code true} quando não há registro local do caixa+data. */
    public boolean isSemRegistro() {
        return SEM_REGISTRO.equals(situacao);
    }

    /** {@code true} quando há alguma divergência a ser revisada. */
    public boolean isDivergente() {
        if (isSemRegistro()) {
            return false;
        }
        if (!isAceito()) {
            return true;
        }
        if (diferenca == null || diferenca.signum() != 0) {
            return true;
        }
        return !Objects.equals(quantidadeErp, quantidadeEnviada);
    }
}
