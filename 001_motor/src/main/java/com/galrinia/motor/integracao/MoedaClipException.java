package com.galrinia.motor.integracao;

/**
 * Falha numa chamada ao Moeda Clip. {@code indisponivel}: a API não pôde ser alcançada ou falhou
 * (rede, tempo esgotado, 5xx); senão a API recusou os dados. {@code status} 0 = sem resposta HTTP.
 */
public class MoedaClipException extends Exception {

    private final int status;
    private final String corpo;
    private final boolean indisponivel;

    public MoedaClipException(String mensagem, int status, String corpo, boolean indisponivel) {
        super(mensagem);
        this.status = status;
        this.corpo = corpo;
        this.indisponivel = indisponivel;
    }

    public int getStatus() {
        return status;
    }

    public String getCorpo() {
        return corpo;
    }

    public boolean isIndisponivel() {
        return indisponivel;
    }
}
