// Stand-in server (see StandIn): one request and its answer.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Call {
    static final Gson GSON = new Gson();

    public final StandIn server;
    public final String host;
    public final String path;
    public final String body;
    final HttpExchange exchange;
    private boolean answered;

    Call(StandIn server, HttpExchange exchange) throws java.io.IOException {
        this.server = server;
        this.exchange = exchange;
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.split(":")[0];
        path = exchange.getRequestURI().getPath();
        body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    void dispatch() {
        try {
            StandIn.Handler handler = server.pages.get(host + path);
            if (handler == null && StandIn.BACKENDS.contains(host)) {
                handler = server.methods.get(path.substring(path.lastIndexOf('/') + 1));
            }
            server.log(exchange.getRequestMethod() + (exchange instanceof com.sun.net.httpserver.HttpsExchange
                    ? " https://" : " http://") + host + exchange.getRequestURI());
            if (handler == null) {
                error(404, "No such page or method on the stand-in: " + host + path);
            } else {
                handler.handle(this);
            }
            if (!answered) {
                error(500, "The stand-in gave no answer");
            }
        } catch (Exception e) {
            server.log("error in " + host + path + ": " + e);
            e.printStackTrace();
            if (!answered) {
                error(500, "Stand-in error: " + e);
            }
        } finally {
            exchange.close();
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Query parameters (decoded). */
    public Map<String, String> query() {
        return decodePairs(exchange.getRequestURI().getRawQuery());
    }

    /** Form fields of the body, decoded. */
    public Map<String, String> form() {
        return decodePairs(body);
    }

    /** Cookies sent in the Cookie header ("a=1; b=2" or "a=1;b=2"). */
    public Map<String, String> cookies() {
        Map<String, String> cookies = new LinkedHashMap<>();
        String header = header("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    /** Key/value pairs of a backend request: {"Request":[{"Key":k,"Value":v},...]}, or a plain JSON object. */
    public Map<String, String> pairs() {
        Map<String, String> pairs = new LinkedHashMap<>();
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        if (json.has("Request")) {
            for (JsonElement pair : json.getAsJsonArray("Request")) {
                JsonElement value = pair.getAsJsonObject().get("Value");
                pairs.put(pair.getAsJsonObject().get("Key").getAsString(),
                        value == null || value.isJsonNull() ? "" : value.getAsString());
            }
        } else {
            json.entrySet().forEach(e -> pairs.put(e.getKey(), e.getValue().isJsonPrimitive()
                    ? e.getValue().getAsString() : e.getValue().toString()));
        }
        return pairs;
    }

    public <T> T json(Class<T> type) {
        return GSON.fromJson(body, type);
    }

    public void setCookie(String cookie) {
        exchange.getResponseHeaders().add("Set-Cookie", cookie);
    }

    public void html(String html) {
        send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void json(Object answer) {
        json(200, answer);
    }

    public void json(int status, Object answer) {
        send(status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** An error as the app reads it: the status and {"Message": text}. */
    public void error(int status, String message) {
        server.log("answered " + status + ": " + message);
        json(status, Map.of("Message", message));
    }

    public void send(int status, String type, byte[] bytes) {
        try {
            answered = true;
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (java.io.IOException e) {
            server.log("could not answer: " + e);
        }
    }

    static Map<String, String> decodePairs(String text) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                pairs.put(decode(key), decode(value));
            }
        }
        return pairs;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
