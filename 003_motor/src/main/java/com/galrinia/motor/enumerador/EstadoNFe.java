package com.galrinia.motor.enumerador;

/**
 * Estados possíveis de uma NFe.
 */
public enum EstadoNFe {
    AUTORIZADA,
    PENDENTE,
    PROCESSAMENTO,
    RECUSADA,
    CANCELADA,
    INUTILIZADA,
    DENEGADA
}
