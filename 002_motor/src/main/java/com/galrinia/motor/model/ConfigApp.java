/*
 * Holds application settings as strings: a login, password and URL, then Scanntech options;
 * Lombok's @Data generates accessors, equals, hashCode and toString for every field.
 */
package com.galrinia.motor.model;

import lombok.Data;

@Data
public class ConfigApp {

    private String usuario;
    private String senha;
    private String url;

    private String scanntechLog;
    private String scanntechAtivo;
    private String scanntechUsuario;
    private String scanntechSenha;
    private String scanntechUrl_1;
    private String scanntechUrl_2;
    private String scanntechUrl_3;
    private String scanntechEmpresa;
    private String scanntechLocal;
    /**
     * Interval, hour, minute and date settings stay as unparsed, unchecked text.
     */
    private String scanntechIntervaloMinutos;
    private String scanntechHoraConsultaReenvio;
    private String scanntechMinutoConsultaReenvio;
    private String scanntechDataInicio;
    private String scanntechHoraEnvioFechamento;
    private String scanntechMinutosEnvioTicket;

}
