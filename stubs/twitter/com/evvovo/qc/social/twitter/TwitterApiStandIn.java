/*
 * Stand-in for Twitter's API, for the tests: an HTTP server on 127.0.0.1 for the four calls that
 * twitter4j makes here (oauth/request_token, oauth/access_token, account/settings.json and
 * statuses/update.json). It issues random tokens, accepts only the tokens it issued, keeps the
 * posted statuses in order and answers in the JSON that twitter4j parses. twitter4j is pointed at
 * it by src/test/resources/twitter4j.properties.
 */
package com.evvovo.qc.social.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiStandIn {

    /** The port that twitter4j.properties names. */
    public static final int PORT = 38461;
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private final SecureRandom random = new SecureRandom();
    /** Request tokens issued and not yet exchanged, with the verifier that approves each. */
    private final Map<String, String> verifiers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> accessTokens = new ConcurrentHashMap<>();
    public final List<String> statuses = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TwitterApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user's approval on the authorization page: the verifier the callback carries. */
    public String approve(String requestToken) {
        return verifiers.get(requestToken);
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher matcher = TOKEN.matcher(header == null ? "" : header);
        // Only the token value is taken from the Authorization header. The OAuth signature and
        // consumer key are never checked, while Twitter rejects a request whose signature does not
        // verify.
        String token = matcher.find() ? matcher.group(1) : null;
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(pair[0], pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        boolean issued = token != null && accessTokens.containsKey(token);
        String answer = null;

        switch (exchange.getRequestURI().getPath()) {
            case "/oauth/request_token": {
                String requestToken = newToken();
                verifiers.put(requestToken, newToken());
                answer = "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken()
                        + "&oauth_callback_confirmed=true";
                break;
            }
            case "/oauth/access_token": {
                String verifier = token == null ? null : verifiers.remove(token);
                if (verifier != null && verifier.equals(form.get("oauth_verifier"))) {
                    String accessToken = newToken();
                    accessTokens.put(accessToken, true);
                    answer = "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken()
                            + "&user_id=1&screen_name=reader";
                }
                break;
            }
            case "/1.1/account/settings.json":
                if (issued)
                    answer = "{\"sleep_time\":{\"enabled\":false,\"start_time\":\"23\",\"end_time\":\"7\"},"
                            + "\"language\":\"en\",\"screen_name\":\"reader\",\"allow_dms_from\":\"following\"}";
                break;
            case "/1.1/statuses/update.json":
                // Any length and any repeated text are accepted, so the same message can be posted
                // twice, whereas Twitter refuses a duplicate status.
                if (issued && form.containsKey("status")) {
                    statuses.add(form.get("status"));
                    // The id is the running count and the text is empty, whereas Twitter answers
                    // with its own id and the posted text.
                    answer = "{\"id\":" + statuses.size() + ",\"created_at\":\"Wed Dec 16 06:00:00 +0000 2026\","
                            + "\"text\":\"\"}";
                }
                break;
            default:
        }
        byte[] body = (answer != null ? answer
                : "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer != null ? 200 : 401, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
