/*
 * STAND-IN da API Moeda Clip (não faz parte dos programas), escrito a partir das chamadas de
 * MoedaClipClient: confere o token (Authorization: Bearer), guarda as vendas por externalId (um
 * reenvio atualiza, nunca duplica), recusa com 422 um lote com venda sem os campos obrigatórios ou
 * sem itens e
 * guarda todo fiscal por externalId, contando como notFound os cuja venda ainda não tem. Os caminhos terminam em /ping, /sales e
 * /fiscal (qualquer prefixo, como /api). GET /standin/sales e /standin/fiscal mostram o que guardou.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MoedaClipStandIn extends StandIn {

    private final String token;
    private final String empresa;
    /** Vendas e fiscais guardados, por externalId. */
    private final Map<String, JsonObject> vendas = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> fiscais = new ConcurrentHashMap<>();

    public MoedaClipStandIn(String token, String empresa) {
        this.token = token;
        this.empresa = empresa;
    }

    public Map<String, JsonObject> getVendas() {
        return vendas;
    }

    public Map<String, JsonObject> getFiscais() {
        return fiscais;
    }

    @Override
    protected void atender(HttpExchange troca) throws Exception {
        String caminho = troca.getRequestURI().getPath();
        String metodo = troca.getRequestMethod();
        if ("GET".equals(metodo) && caminho.startsWith("/standin/")) {
            responder(troca, 200, caminho.endsWith("/fiscal") ? fiscais.values() : vendas.values());
            return;
        }
        if (!("Bearer " + token).equals(troca.getRequestHeaders().getFirst("Authorization"))) {
            responder(troca, 401, resposta(false, "Token inválido"));
            return;
        }
        if ("GET".equals(metodo) && caminho.endsWith("/ping")) {
            JsonObject r = resposta(true, null);
            r.addProperty("company", empresa);
            r.addProperty("serverTime", OffsetDateTime.now().toString());
            responder(troca, 200, r);
        } else if ("POST".equals(metodo) && caminho.endsWith("/sales")) {
            receberVendas(troca, JsonParser.parseString(corpo(troca)).getAsJsonArray());
        } else if ("POST".equals(metodo) && caminho.endsWith("/fiscal")) {
            receberFiscais(troca, JsonParser.parseString(corpo(troca)).getAsJsonArray());
        } else {
            responder(troca, 404, resposta(false, "Rota não encontrada: " + metodo + " " + caminho));
        }
    }

    private void receberVendas(HttpExchange troca, JsonArray lote) throws Exception {
        for (JsonElement e : lote) {
            JsonObject venda = e.getAsJsonObject();
            for (String campo : List.of("externalId", "soldAt", "status", "total")) {
                if (!venda.has(campo) || venda.get(campo).isJsonNull()) {
                    responder(troca, 422, resposta(false, "Venda " + venda.get("externalId") + ": campo " + campo + " obrigatório"));
                    return;
                }
            }
            if (!venda.has("items") || venda.getAsJsonArray("items").isEmpty()) {
                responder(troca, 422, resposta(false, "Venda " + venda.get("externalId").getAsString() + ": sem itens"));
                return;
            }
            String status = venda.get("status").getAsString();
            if (!status.equals("completed") && !status.equals("canceled")) {
                responder(troca, 422, resposta(false, "Venda " + venda.get("externalId") + ": status inválido " + status));
                return;
            }
        }
        int criadas = 0;
        for (JsonElement e : lote) {
            if (vendas.put(e.getAsJsonObject().get("externalId").getAsString(), e.getAsJsonObject()) == null) {
                criadas++;
            }
        }
        JsonObject r = resposta(true, null);
        r.addProperty("received", lote.size());
        r.addProperty("created", criadas);
        r.addProperty("updated", lote.size() - criadas);
        responder(troca, 200, r);
    }

    private void receberFiscais(HttpExchange troca, JsonArray lote) throws Exception {
        int semVenda = 0;
        for (JsonElement e : lote) {
            JsonObject fiscal = e.getAsJsonObject();
            String venda = fiscal.has("externalId") ? fiscal.get("externalId").getAsString() : "";
            fiscais.put(venda, fiscal);
            if (!vendas.containsKey(venda)) {
                semVenda++;
            }
        }
        JsonObject r = resposta(true, null);
        r.addProperty("received", lote.size());
        r.addProperty("notFound", semVenda);
        responder(troca, 200, r);
    }

    private static JsonObject resposta(boolean ok, String erro) {
        JsonObject r = new JsonObject();
        r.addProperty("ok", ok);
        if (erro != null) {
            r.addProperty("error", erro);
        }
        return r;
    }
}
