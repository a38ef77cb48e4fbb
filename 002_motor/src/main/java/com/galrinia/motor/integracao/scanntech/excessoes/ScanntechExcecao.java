package com.galrinia.motor.integracao.scanntech.excessoes;

import com.galrinia.motor.integracao.scanntech.dto.ErroResponse;

/**
 * Exceção de integração com a Scanntech.
 *
 * Carrega, quando existir, o corpo de erro retornado pela Scanntech (mais o
 * status HTTP que o originou).
 */
public class ScanntechExcecao extends Exception {

    private int statusHttp;
    private ErroResponse erro;

    public ScanntechExcecao(String pMensagem){
        super(pMensagem);
    }

    public ScanntechExcecao(String pMensagem, int pStatusHttp){
        super(pMensagem);
        this.statusHttp = pStatusHttp;
    }

    public ErroResponse getErro() {
        return erro;
    }

    public void setErro(ErroResponse erro) {
        this.erro = erro;
    }

    public int getStatusHttp() {
        return statusHttp;
    }

    public void setStatusHttp(int statusHttp) {
        this.statusHttp = statusHttp;
    }

}
