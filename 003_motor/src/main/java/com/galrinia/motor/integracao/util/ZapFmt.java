package com.galrinia.motor.integracao.util;

import java.math.BigDecimal;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Toolkit de formatação para notificações de WhatsApp.
 *
 * Centraliza helpers (moeda R$, emojis semânticos) e constantes de emojis pra
 * manter consistência visual entre as mensagens.
 *
 * Locale forçado para pt-BR pra evitar surpresas em servidores configurados
 * em inglês (que usariam ponto como separador decimal: "R$ 1,234.56").
 */
public final class ZapFmt {

    private ZapFmt() {}

    private static final Locale PT_BR = new Locale("pt", "BR");

    // ──────────────────────────────────────────────
    // Emojis semânticos
    // ──────────────────────────────────────────────
    public static final String LOJA         = "🛒";
    public static final String OK           = "✅";
    public static final String CANCELADO    = "❌";
    public static final String ORCAMENTO    = "📝";
    public static final String CLIENTE      = "👤";
    public static final String CARTAO       = "💳";
    public static final String DINHEIRO     = "💵";
    public static final String PIX          = "⚡";
    public static final String CADERNETA    = "📒";
    public static final String ETIQUETA     = "🏷️";
    public static final String MAIS         = "➕";
    public static final String MENOS        = "➖";
    public static final String TOTAL        = "💰";
    public static final String CALENDARIO   = "📅";
    public static final String ABERTO       = "🔓";
    public static final String FECHADO      = "🔒";
    public static final String RECIBO       = "🧾";
    public static final String ALERTA       = "⚠️";
    public static final String PACOTE       = "📦";
    public static final String NOTA         = "📄";
    public static final String FERRAMENTA   = "🔧";
    public static final String TECNICO      = "🛠️";
    public static final String RELOGIO      = "⏰";
    public static final String SINO         = "🔔";
    public static final String SAIDA        = "💸";
    public static final String OLA          = "👋";

    public static final String PONTO        = " · ";
    public static final String ITEM         = "▪ ";
    public static final String LINHA        = "━━━━━━━━━━━━━━";

    // ──────────────────────────────────────────────
    // Helpers de formatação
    // ──────────────────────────────────────────────

    /** Formata BigDecimal como moeda brasileira: {@code R$ 1.234,56}. */
    public static String real(BigDecimal valor) {
        return String.format(PT_BR, "R$ %,.2f", valor != null ? valor : BigDecimal.ZERO);
    }

    /**
     * Escolhe o emoji apropriado pra um tipo de pagamento, baseado no nome.
     *
     * Heurística: normaliza pra UPPERCASE e busca substrings conhecidas.
     * Cai em {@link #CARTAO} como fallback porque é o tipo mais genérico
     * (qualquer coisa que não é PIX/dinheiro/cheque/crediário está
     * provavelmente no cartão).
     *
     * Importante: a ordem dos checks importa. Checa PIX primeiro (mais
     * específico), depois dinheiro/cheque, depois crediário (caderneta),
     * por último cartão (catch-all).
     */
    public static String emojiPagamento(String nomeTipo) {
        // null vira string vazia pra evitar NPE com String.contains abaixo.
        // Sem acentos (CREDIÁRIO, ESPÉCIE) e toUpperCase com PT_BR pra ser consistente com o resto da classe.
        String n = nomeTipo != null ? StringUtils.stripAccents(nomeTipo).toUpperCase(PT_BR) : "";

        if (n.contains("PIX"))         return PIX;
        if (n.contains("DINHEIRO")
         || n.contains("ESPECIE"))     return DINHEIRO;
        if (n.contains("CHEQUE"))      return RECIBO;

        // Crediário/caderneta/carteira: emoji diferenciado pra evidenciar
        // visualmente que é venda a PRAZO.
        if (n.contains("CREDIARIO")
         || n.contains("PRAZO")
         || n.contains("CARTEIRA"))    return CADERNETA;

        // Cartão é catch-all — qualquer tipo que não bateu acima cai aqui.
        return CARTAO;
    }
}
