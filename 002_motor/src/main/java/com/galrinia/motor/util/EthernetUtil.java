package com.galrinia.motor.util;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EthernetUtil {

    private static final Logger log = LoggerFactory.getLogger(EthernetUtil.class);

    private static final int TIMEOUT_MS = 3000;

    private EthernetUtil() {
    }

    /**
     * Verifica conexão com a internet
     */
    public static boolean conexaoGoogle() {
        try {
            log.debug("Verificando conexão com a internet (google.com)");
            HttpURLConnection conexao = (HttpURLConnection) new URL("https://google.com").openConnection();
            conexao.setConnectTimeout(TIMEOUT_MS);
            conexao.setReadTimeout(TIMEOUT_MS);
            conexao.setRequestMethod("HEAD");

            try {
                int status = conexao.getResponseCode();
                return status >= 200 && status < 400;
            } finally {
                conexao.disconnect();
            }

        } catch (Exception ex) {
            log.warn("Sem conexão com a internet: {}", ex.getMessage());
            return false;
        }
    }

    /**
     * Verifica conexão com host/IP específico
     */
    public static boolean ping(String host) {

        if (host == null || host.trim().isEmpty()) {
            return false;
        }

        String hostLimpo = host.trim()
                               .toLowerCase()
                               .replace("https://", "")
                               .replace("http://", "");

        int barra = hostLimpo.indexOf('/');
        if (barra > -1) {
            hostLimpo = hostLimpo.substring(0, barra);
        }

        boolean https = host.trim().toLowerCase().startsWith("https://");
        int porta = https ? 443 : 80;

        if (conectaTcp(hostLimpo, porta)) {
            return true;
        }

        try {
            boolean alcancavel = InetAddress.getByName(hostLimpo).isReachable(TIMEOUT_MS);
            log.debug("Ping ICMP em {}: {}", hostLimpo, alcancavel);
            return alcancavel;

        } catch (Exception e) {
            log.warn("Host {} inacessível: {}", hostLimpo, e.getMessage());
            return false;
        }
    }

    private static boolean conectaTcp(String host, int porta) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, porta), TIMEOUT_MS);
            log.debug("Conexão TCP com {}:{} bem sucedida", host, porta);
            return true;
        } catch (Exception e) {
            log.debug("Falha na conexão TCP com {}:{} - {}", host, porta, e.getMessage());
            return false;
        }
    }
}
