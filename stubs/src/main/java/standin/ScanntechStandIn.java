/*
 * STAND-IN do web service Scanntech (não faz parte dos programas), escrito a partir das chamadas de
 * ScannTechWS/ScannTechUtils: confere o Basic auth, serve as promoções e as solicitações de reenvio
 * do arquivo de dados (JSON: {"promociones": [...], "solicitudes": [...]}, lido a cada consulta) e
 * guarda os movimentos e fechamentos diários recebidos; um reenvio substitui o anterior.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanntechStandIn extends StandIn {

    private static final Pattern PROMOCOES = Pattern.compile(
            "/pmkt-rest-api/(?:v2/)?minoristas/([^/]+)/locales/([^/]+)/(?:promocionesConLimitePorTicket|promociones)");
    private static final Pattern SOLICITUDES = Pattern.compile(
            "/api-minoristas/api/v2/minoristas/([^/]+)/locales/([^/]+)/solicitudes/(movimientos|cierresDiarios)");
    private static final Pattern ENVIO = Pattern.compile(
            "/api-minoristas/api/v2/minoristas/([^/]+)/locales/([^/]+)/cajas/(\\d+)/(movimientos|cierresDiarios)");

    private final String autorizacao;
    private final Path dados;

    /** Recebidos, pela chave empresa/local/caixa/numero (movimentos) ou empresa/local/caixa/fechaVentas (fechamentos). */
    private final Map<String, JsonObject> movimentos = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> fechamentos = new ConcurrentHashMap<>();

    public ScanntechStandIn(String usuario, String senha, Path dados) {
        this.autorizacao = "Basic " + Base64.getEncoder().encodeToString((usuario + ":" + senha).getBytes(StandardCharsets.UTF_8));
        this.dados = dados;
    }

    public Map<String, JsonObject> getMovimentos() {
        return movimentos;
    }

    public Map<String, JsonObject> getFechamentos() {
        return fechamentos;
    }

    @Override
    protected void atender(HttpExchange troca) throws Exception {
        String caminho = troca.getRequestURI().getPath();
        String metodo = troca.getRequestMethod();
        if ("GET".equals(metodo) && caminho.startsWith("/standin/")) {
            responder(troca, 200, caminho.endsWith("cierresDiarios") ? fechamentos.values() : movimentos.values());
            return;
        }
        if (!autorizacao.equals(troca.getRequestHeaders().getFirst("Authorization"))) {
            responder(troca, 401, mensagem("CREDENCIALES_INVALIDAS"));
            return;
        }
        Matcher m;
        if ((m = PROMOCOES.matcher(caminho)).matches() && "GET".equals(metodo)) {
            String estado = parametro(troca, "estado");
            JsonArray results = new JsonArray();
            for (JsonElement p : lerDados().getAsJsonArray("promociones")) {
                JsonElement estadoPromocao = p.getAsJsonObject().get("estado");
                if (estado == null || estadoPromocao == null || estado.equals(estadoPromocao.getAsString())) {
                    results.add(p);
                }
            }
            JsonObject resposta = new JsonObject();
            resposta.add("results", results);
            responder(troca, 200, resposta);
        } else if ((m = SOLICITUDES.matcher(caminho)).matches() && "GET".equals(metodo)) {
            String tipo = "movimientos".equals(m.group(3)) ? "MOVIMIENTOS" : "CIERRES_DIARIOS";
            JsonArray resposta = new JsonArray();
            for (JsonElement s : lerDados().getAsJsonArray("solicitudes")) {
                if (tipo.equals(s.getAsJsonObject().get("tipo").getAsString())) {
                    resposta.add(s);
                }
            }
            responder(troca, 200, resposta);
        } else if ((m = ENVIO.matcher(caminho)).matches() && "POST".equals(metodo)) {
            JsonObject corpo = JsonParser.parseString(corpo(troca)).getAsJsonObject();
            String chave = m.group(1) + "/" + m.group(2) + "/" + m.group(3) + "/";
            String recusa = "movimientos".equals(m.group(4)) ? recusaMovimento(corpo) : recusaFechamento(corpo);
            if (recusa != null) {
                responder(troca, 400, mensagem(recusa));
            } else if ("movimientos".equals(m.group(4))) {
                movimentos.put(chave + corpo.get("numero").getAsString(), corpo);
                responder(troca, 200, null);
            } else {
                fechamentos.put(chave + corpo.get("fechaVentas").getAsString(), corpo);
                responder(troca, 200, null);
            }
        } else {
            responder(troca, 404, mensagem("RECURSO_NO_ENCONTRADO"));
        }
    }

    private static String recusaMovimento(JsonObject ticket) {
        if (vazio(ticket, "fecha")) return "FECHA_VACIA";
        if (vazio(ticket, "numero")) return "NUMERO_VACIO";
        if (vazio(ticket, "total")) return "TOTAL_VACIO";
        JsonArray pagos = ticket.has("pagos") ? ticket.getAsJsonArray("pagos") : new JsonArray();
        if (pagos.isEmpty()) return "PAGOS_VACIOS";
        for (JsonElement pago : pagos) {
            if (vazio(pago.getAsJsonObject(), "codigoTipoPago")) return "CODIGO_TIPO_PAGO_VACIO";
        }
        return null;
    }

    private static String recusaFechamento(JsonObject cierre) {
        for (String campo : new String[]{"fechaVentas", "montoVentaLiquida", "cantidadMovimientos"}) {
            if (vazio(cierre, campo)) return campo.toUpperCase() + "_VACIO";
        }
        return null;
    }

    private static boolean vazio(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor == null || valor.isJsonNull() || (valor.isJsonPrimitive() && valor.getAsString().isBlank());
    }

    private JsonObject lerDados() throws Exception {
        return JsonParser.parseString(Files.readString(dados)).getAsJsonObject();
    }
}
