package com.galrinia.motor.integracao.scanntech.log;

import lombok.Data;

/**
 * Responsavel por carregar, para o restante da chamada da Scanntech,
 * as informacoes HTTP da integracao: metodo, URL, corpo da
 * requisicao, status e corpo da resposta e tempo gasto.
 */
public final class CapturaHttp {

    private static final ThreadLocal<Dados> ATUAL = new ThreadLocal<>();

    private CapturaHttp() { }

    /** Dados capturados de uma chamada HTTP a Scanntech. */
    @Data
    public static class Dados {
        private String metodo;
        private String url;
        private String corpoRequisicao;
        private Integer status;
        private String corpoResposta;
        private Long duracaoMs;
        private String falhaConexao;
    }

    /** Inicia a captura de uma nova operacao (zera o estado da thread). */
    public static void iniciar() {
        ATUAL.set(new Dados());
    }

    /** @return os dados da operacao em curso, ou null se nao houver. */
    public static Dados atual() {
        return ATUAL.get();
    }

    /** Encerra a captura e libera o estado da thread. */
    public static void limpar() {
        ATUAL.remove();
    }

    /** Usado pelo LogBean ao iniciar a requisicao HTTP. */
    static void requisicao(String metodo, String url, String corpoRequisicao) {
        Dados dados = ATUAL.get();
        if (dados != null) {
            dados.setMetodo(metodo);
            dados.setUrl(url);
            dados.setCorpoRequisicao(corpoRequisicao);
        }
    }

    /** Usado pelo LogBean ao receber a resposta HTTP. */
    static void resposta(int status, String corpoResposta, long tempoMs) {
        Dados dados = ATUAL.get();
        if (dados != null) {
            dados.setStatus(status);
            dados.setCorpoResposta(corpoResposta);
            dados.setDuracaoMs(tempoMs);
        }
    }

    /** Usado pelo LogBean quando a requisicao falha (timeout, conexao etc). */
    static void falhaConexao(String descricao, long tempoMs) {
        Dados dados = ATUAL.get();
        if (dados != null) {
            dados.setFalhaConexao(descricao);
            dados.setDuracaoMs(tempoMs);
        }
    }
}
