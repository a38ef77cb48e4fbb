/*
 * Sends a blocking HTTP GET or JSON POST with Apache HttpClient and returns the response body as a
 * UTF-8 string. Each call builds its own client with the shared timeout settings, and
 * try-with-resources closes both response and client, so no connection is reused between calls.
 * The status code is not examined, so the body of any response is returned, while transport
 * failures such as timeouts reach the caller as exceptions.
 */
package com.galrinia.motor.util;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    /**
     * The value is in milliseconds, so 50000 is 50 seconds, applied to connecting, leasing a
     * pooled connection and waiting for socket data.
     */
    private static final int TIMEOUT = 50000;
    private static final RequestConfig CONFIG = RequestConfig.custom()
            .setConnectTimeout(TIMEOUT)
            .setConnectionRequestTimeout(TIMEOUT)
            .setSocketTimeout(TIMEOUT)
            .build();

    public static String get(String url) throws Exception {
        try (CloseableHttpClient client = HttpClients.custom()
                .setDefaultRequestConfig(CONFIG)
                .build()) {
            // The URL must already be valid and encoded; HttpGet rejects a malformed URI with
            // IllegalArgumentException.
            HttpGet request = new HttpGet(url);
            try (CloseableHttpResponse response = client.execute(request)) {
                HttpEntity entity = response.getEntity();
                // Resposta sem corpo (204 No Content) é sucesso vazio.
                return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            }
        }
    }

    public static String post(String url, String jsonBody) throws Exception {
        try (CloseableHttpClient client = HttpClients.custom()
                .setDefaultRequestConfig(CONFIG)
                .build()) {
            HttpPost post = new HttpPost(url);
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-Type", "application/json");

            // With a null body the request goes out with no entity, though the JSON headers are
            // still set.
            if (jsonBody != null) {
                post.setEntity(new StringEntity(jsonBody, "UTF-8"));
            }

            try (CloseableHttpResponse response = client.execute(post)) {
                HttpEntity entity = response.getEntity();
                // Resposta sem corpo (204 No Content) é sucesso vazio.
                return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
            }
        }
    }
}
