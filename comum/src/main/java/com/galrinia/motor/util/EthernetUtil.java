/*
 * Checks network reachability. Each check first tries a TCP or HTTP connection and falls back to
 * an ICMP reachability test. It logs each outcome and returns false instead of throwing.
 */
package com.galrinia.motor.util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EthernetUtil {
    private static final Logger log = LoggerFactory.getLogger(EthernetUtil.class);

    /**
     * Three-second limit that ping uses for both the TCP connect and the ICMP test.
     */
    private static final int TIMEOUT_MS = 3000;

    /**
     * Verifica conexão com o Google via HTTP
     */
    public static boolean conexaoGoogle() {
        return testarConexao("https://www.google.com", "Google", "www.google.com");
    }

    /**
     * Verifica conexão com o CRM via HTTP
     */
    public static boolean conexaoCRM() {
        return testarConexao("https://www.crm.example", "CRM", "www.crm.example");
    }

    /**
     * Método genérico para verificar conexão
     */
    private static boolean testarConexao(String urlHttp, String nome, String hostICMP) {
        try {
            log.info("Verificando conexão HTTP com {}: {}", nome, urlHttp);
            // Any exception from the HTTP request, not only a network one, sends the check on to
            // the ICMP fallback.
            HttpUtil.get(urlHttp);
            log.info("{} online via HTTP", nome);
            return true;
        } catch (Exception e) {
            log.warn("Erro na conexão HTTP com {}: {}. Tentando ICMP...", nome, e.getMessage());

            try {
                InetAddress inetAddress = InetAddress.getByName(hostICMP);
                // This fallback waits up to five seconds, not the three of TIMEOUT_MS.
                boolean icmpReachable = inetAddress.isReachable(5000);
                log.info("Conexão ICMP com {}: {}", nome, icmpReachable);
                return icmpReachable;
            } catch (Exception ex) {
                log.error("Falha total ao conectar com {}: {}", nome, ex.getMessage());
                return false;
            }
        }
    }

    /**
     * Verifica conexão com host/IP específico
     */
    public static boolean ping(String host) {

        // Null or blank input returns false without touching the network.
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

        // The default port comes from the raw input because hostLimpo has already lost the scheme:
        // 443 for https, otherwise 80.
        boolean https = host.trim().toLowerCase().startsWith("https://");
        int porta = https ? 443 : 80;

        // Porta explícita (host:porta): a conexão TCP vai nela e o nome fica sem ela.
        int doisPontos = hostLimpo.lastIndexOf(':');
        if (doisPontos > -1) {
            // A port that is not a number, as in "host:abc", keeps the default port, while the
            // text after the colon is still dropped.
            porta = NumberUtils.toInt(hostLimpo.substring(doisPontos + 1), porta);
            hostLimpo = hostLimpo.substring(0, doisPontos);
        }

        if (conectaTcp(hostLimpo, porta)) {
            return true;
        }

        // ICMP is tried only when the TCP connection fails. An unknown host ends in the catch and
        // returns false.
        try {
            boolean alcancavel = InetAddress.getByName(hostLimpo).isReachable(TIMEOUT_MS);
            log.debug("Ping ICMP em {}: {}", hostLimpo, alcancavel);
            return alcancavel;

        } catch (Exception e) {
            log.warn("Host {} inacessível: {}", hostLimpo, e.getMessage());
            return false;
        }
    }

    /**
     * The socket is closed by try-with-resources. The method returns true only if the connect
     * finished within three seconds; any failure, including a name that does not resolve, gives
     * false.
     */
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
