/*
 * STAND-IN (não faz parte dos programas): servidores HTTP mínimos que fazem o papel dos serviços
 * externos nos testes e nas execuções locais. Uso:
 *   java -jar stubs/target/stubs-1.0.0-exec.jar scanntech PORTA USUARIO SENHA ARQUIVO_DADOS
 *   java -jar stubs/target/stubs-1.0.0-exec.jar whatsapp PORTA CHAVE_GLOBAL [NUMERO_SEM_WHATSAPP ...]
 *   java -jar stubs/target/stubs-1.0.0-exec.jar moedaclip PORTA TOKEN NOME_EMPRESA
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

public abstract class StandIn {

    protected static final Gson GSON = new GsonBuilder().serializeNulls().create();

    protected HttpServer server;

    public static void main(String[] args) throws Exception {
        StandIn standIn;
        switch (args[0]) {
            case "scanntech" -> standIn = new ScanntechStandIn(args[2], args[3], Path.of(args[4]));
            case "whatsapp" -> {
                EvolutionStandIn whatsapp = new EvolutionStandIn(args[2]);
                whatsapp.getSemWhatsApp().addAll(Arrays.asList(args).subList(3, args.length));
                standIn = whatsapp;
            }
            case "moedaclip" -> standIn = new MoedaClipStandIn(args[2], args[3]);
            default -> throw new IllegalArgumentException("stand-in desconhecido: " + args[0]);
        }
        standIn.iniciar(Integer.parseInt(args[1]));
        System.out.println(args[0] + " stand-in em http://localhost:" + standIn.porta() + " " + Arrays.toString(args));
    }

    /** Atende em 127.0.0.1; porta 0 escolhe uma livre. */
    public StandIn iniciar(int porta) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", troca -> {
            try {
                atender(troca);
            } catch (Exception e) {
                responder(troca, 500, mensagem(e.toString()));
            } finally {
                troca.close();
            }
        });
        server.start();
        return this;
    }

    public int porta() {
        return server.getAddress().getPort();
    }

    protected abstract void atender(HttpExchange troca) throws Exception;

    protected static String corpo(HttpExchange troca) throws IOException {
        return new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected static String parametro(HttpExchange troca, String nome) {
        String query = troca.getRequestURI().getQuery();
        if (query != null) {
            for (String par : query.split("&")) {
                if (par.startsWith(nome + "=")) return par.substring(nome.length() + 1);
            }
        }
        return null;
    }

    protected static JsonObject mensagem(String texto) {
        JsonObject erro = new JsonObject();
        erro.addProperty("message", texto);
        return erro;
    }

    protected static void responder(HttpExchange troca, int status, Object corpo) throws IOException {
        byte[] bytes = corpo == null ? new byte[0] : GSON.toJson(corpo).getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        troca.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = troca.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
