/*
 * STAND-IN da API HTTP de WhatsApp (não faz parte dos programas), escrito a partir das chamadas de
 * EvolutionApiManagerWS, EvolutionApiManager e WSUtil: instâncias em memória (create,
 * connectionState, connect com um QR Code PNG gerado, fetchInstances, logout, delete), o header
 * apikey conferido contra a chave global e o token de cada instância, e sendText guardando cada
 * mensagem da instância. Recusa com 400 um número sem DDI+DDD+telefone (12 ou 13 dígitos), um número
 * da lista dos que não têm WhatsApp (dada na partida) ou uma instância desconectada. POST /standin/conectar/{instancia}?numero=... faz o papel do celular que
 * lê o QR Code; GET /standin/mensagens lista as mensagens recebidas.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Instances, tokens and sent messages live only in memory for the life of the process. A sent text
 * is stored and answered as accepted, but it never reaches any phone, unlike the real messaging
 * service.
 */
public class EvolutionStandIn extends StandIn {

    /** Uma instância: token próprio, estado (close/connecting/open), dono e mensagens enviadas. */
    public static class Instancia {
        public final String nome;
        public final String token;
        public volatile String estado = "close";
        public volatile String ownerJid;
        public final List<JsonObject> mensagens = new CopyOnWriteArrayList<>();

        public Instancia(String nome, String token) {
            this.nome = nome;
            this.token = token;
        }
    }

    private final String chaveGlobal;
    private final Map<String, Instancia> instancias = new ConcurrentHashMap<>();
    /** Números (só dígitos) que não têm conta de WhatsApp. */
    private final Set<String> semWhatsApp = ConcurrentHashMap.newKeySet();

    public EvolutionStandIn(String chaveGlobal) {
        this.chaveGlobal = chaveGlobal;
    }

    public Set<String> getSemWhatsApp() {
        return semWhatsApp;
    }

    public Map<String, Instancia> getInstancias() {
        return instancias;
    }

    /** O que o celular faz ao ler o QR Code: a instância passa a "open" com o número como dono. */
    public void conectar(String nome, String numero) {
        Instancia i = instancias.get(nome);
        i.estado = "open";
        i.ownerJid = numero + "@s.whatsapp.net";
    }

    @Override
    protected void atender(HttpExchange troca) throws Exception {
        String metodo = troca.getRequestMethod();
        String[] partes = troca.getRequestURI().getPath().substring(1).split("/");
        String rota = metodo + " " + partes[0] + "/" + (partes.length > 1 ? partes[1] : "");
        String nome = partes.length > 2 ? partes[2] : null;
        String apikey = troca.getRequestHeaders().getFirst("apikey");

        if (rota.equals("POST standin/conectar")) {
            conectar(nome, parametro(troca, "numero"));
            responder(troca, 200, estado(instancias.get(nome)));
            return;
        }
        if (rota.equals("GET standin/mensagens")) {
            JsonArray todas = new JsonArray();
            instancias.values().forEach(i -> i.mensagens.forEach(todas::add));
            responder(troca, 200, todas);
            return;
        }
        boolean global = chaveGlobal.equals(apikey);
        if (rota.equals("POST instance/create")) {
            JsonObject corpo = JsonParser.parseString(corpo(troca)).getAsJsonObject();
            String novo = corpo.has("instanceName") ? corpo.get("instanceName").getAsString() : "";
            if (!global) {
                responder(troca, 401, mensagem("Unauthorized"));
            } else if (novo.isBlank() || instancias.containsKey(novo)) {
                responder(troca, 403, mensagem("This name \"" + novo + "\" is already in use or invalid."));
            } else {
                String token = corpo.has("token") && !corpo.get("token").isJsonNull()
                        ? corpo.get("token").getAsString() : UUID.randomUUID().toString();
                Instancia i = new Instancia(novo, token);
                instancias.put(novo, i);
                JsonObject resposta = new JsonObject();
                resposta.add("instance", estado(i).getAsJsonObject("instance"));
                JsonObject hash = new JsonObject();
                hash.addProperty("apikey", token);
                resposta.add("hash", hash);
                responder(troca, 201, resposta);
            }
            return;
        }
        if (rota.equals("GET instance/fetchInstances")) {
            JsonArray lista = new JsonArray();
            instancias.values().stream().filter(i -> global || i.token.equals(apikey)).forEach(i -> {
                JsonObject item = new JsonObject();
                item.addProperty("name", i.nome);
                item.addProperty("connectionStatus", i.estado);
                item.addProperty("ownerJid", i.ownerJid);
                lista.add(item);
            });
            if (!global && lista.isEmpty()) {
                responder(troca, 401, mensagem("Unauthorized"));
            } else {
                responder(troca, 200, lista);
            }
            return;
        }
        Instancia i = nome == null ? null : instancias.get(nome);
        if (i == null) {
            responder(troca, 404, mensagem("The \"" + nome + "\" instance does not exist"));
            return;
        }
        if (!global && !i.token.equals(apikey)) {
            responder(troca, 401, mensagem("Unauthorized"));
            return;
        }
        switch (rota) {
            case "GET instance/connectionState" -> responder(troca, 200, estado(i));
            case "GET instance/connect" -> {
                if (!"open".equals(i.estado)) {
                    i.estado = "connecting";
                }
                JsonObject qr = new JsonObject();
                String codigo = i.nome + "@" + UUID.randomUUID();
                qr.addProperty("code", codigo);
                qr.addProperty("base64", "data:image/png;base64," + qrCode(codigo));
                responder(troca, 200, qr);
            }
            case "DELETE instance/logout" -> {
                i.estado = "close";
                i.ownerJid = null;
                responder(troca, 200, mensagem("Instance logged out"));
            }
            case "DELETE instance/delete" -> {
                if (!global) {
                    responder(troca, 401, mensagem("Unauthorized"));
                } else {
                    instancias.remove(nome);
                    responder(troca, 200, mensagem("Instance deleted"));
                }
            }
            case "POST message/sendText" -> enviarTexto(troca, i);
            default -> responder(troca, 404, mensagem("Cannot " + rota));
        }
    }

    private void enviarTexto(HttpExchange troca, Instancia i) throws Exception {
        JsonObject corpo = JsonParser.parseString(corpo(troca)).getAsJsonObject();
        String numero = corpo.has("number") && !corpo.get("number").isJsonNull()
                ? corpo.get("number").getAsString().replaceAll("\\D", "") : "";
        if (!"open".equals(i.estado)) {
            responder(troca, 400, mensagem("Connection Closed"));
        } else if (numero.length() < 12 || numero.length() > 13 || semWhatsApp.contains(numero)) {
            JsonObject erro = mensagem("exists: false");
            erro.addProperty("number", numero);
            responder(troca, 400, erro);
        } else {
            JsonObject guardada = new JsonObject();
            guardada.addProperty("instance", i.nome);
            guardada.addProperty("number", numero);
            guardada.add("text", corpo.get("text"));
            guardada.add("delay", corpo.get("delay"));
            i.mensagens.add(guardada);
            JsonObject key = new JsonObject();
            key.addProperty("remoteJid", numero + "@s.whatsapp.net");
            key.addProperty("id", UUID.randomUUID().toString());
            JsonObject resposta = new JsonObject();
            resposta.add("key", key);
            // The status here is always PENDING and never moves on, because no delivery ever takes
            // place.
            resposta.addProperty("status", "PENDING");
            responder(troca, 201, resposta);
        }
    }

    private static JsonObject estado(Instancia i) {
        JsonObject instancia = new JsonObject();
        instancia.addProperty("instanceName", i.nome);
        instancia.addProperty("state", i.estado);
        JsonObject resposta = new JsonObject();
        resposta.add("instance", instancia);
        return resposta;
    }

    /** Imagem 25x25 módulos (escala 8) em preto e branco a partir do código: não é um QR legível, só a figura. */
    private static String qrCode(String codigo) throws Exception {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        int semente = codigo.hashCode();
        for (int y = 0; y < 25; y++) {
            for (int x = 0; x < 25; x++) {
                semente = semente * 1103515245 + 12345;
                int cor = ((semente >>> 16) & 1) == 1 ? Color.BLACK.getRGB() : Color.WHITE.getRGB();
                for (int dy = 0; dy < 8; dy++) {
                    for (int dx = 0; dx < 8; dx++) {
                        img.setRGB(x * 8 + dx, y * 8 + dy, cor);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
