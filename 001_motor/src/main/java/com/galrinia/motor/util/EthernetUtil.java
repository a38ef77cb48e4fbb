package com.galrinia.motor.util;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EthernetUtil {
    private static final Logger log = LoggerFactory.getLogger(EthernetUtil.class);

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
            HttpUtil.get(urlHttp);
            log.info("{} online via HTTP", nome);
            return true;
        } catch (Exception e) {
            log.warn("Erro na conexão HTTP com {}: {}. Tentando ICMP...", nome, e.getMessage());

            try {
                InetAddress inetAddress = InetAddress.getByName(hostICMP);
                boolean icmpReachable = inetAddress.isReachable(5000);
                log.info("Conexão ICMP com {}: {}", nome, icmpReachable);
                return icmpReachable;
            } catch (Exception ex) {
                log.error("Falha total ao conectar com {}: {}", nome, ex.getMessage());
                return false;
            }
        }
    }
}
