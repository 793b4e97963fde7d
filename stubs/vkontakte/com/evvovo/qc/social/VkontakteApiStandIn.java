/*
 * Stand-in for VKontakte's API, for the tests: an HTTPS server on 127.0.0.1:443 (the port of the
 * app's https URLs) for the two calls of the app's flow. oauth/authorize, the browser's step,
 * issues a random access token and redirects to redirect_uri with it and the state sent.
 * method/wall.post accepts only the tokens it issued and keeps the posted messages in order. Its
 * certificate (src/test/resources/vkontakte.p12) names api.vkontakte.ru, and surefire's JVM trusts
 * it through javax.net.ssl.trustStore.
 */
package com.evvovo.qc.social;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VkontakteApiStandIn {

    public static final int PORT = 443;
    private static final char[] PASSWORD = "standin".toCharArray();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    public final List<String> wall = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public VkontakteApiStandIn() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = VkontakteApiStandIn.class.getResourceAsStream("/vkontakte.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, random);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String field : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] pair = field.split("=", 2);
            query.put(pair[0], pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        String answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/oauth/authorize":
                // Issues the token with no login or consent page, and without checking client_id
                // or redirect_uri against a registered app; VK does both.
                if ("token".equals(query.get("response_type")) && query.get("client_id") != null
                        && query.get("redirect_uri") != null) {
                    String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                    accessTokens.add(token);
                    exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "#access_token="
                            + token + "&expires_in=86400&user_id=1&state=" + query.get("state"));
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                }
                answer = "{\"error\":\"invalid_request\"}";
                break;
            case "/method/wall.post":
                // A token stays valid for as long as the server runs, although the redirect says
                // it expires in 86400 seconds, after which VK refuses it.
                if (accessTokens.contains(query.get("access_token")) && query.get("message") != null) {
                    wall.add(query.get("message"));
                    answer = "{\"response\":{\"post_id\":" + wall.size() + "}}";
                } else {
                    answer = "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed\"}}";
                }
                break;
            default:
                answer = "{\"error\":{\"error_code\":3,\"error_msg\":\"Unknown method passed\"}}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
