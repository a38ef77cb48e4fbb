/*
 * Holds public static mutable strings: a display name and a user/password pair named for REST.
 */
package com.galrinia.motor.util;

public class ConstantesUtils {

    public static String NOME = "ACME TECNOLOGIA | SERVIÇO DE MENSAGENS";
    public static String USUARIO_REST = "usuario_exemplo";
    public static String SENHA_REST = "CHANGE_ME";

}
