package com.soltetec.app.stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the server stand-ins (the SDK's server and the Biubiux2 server can't be reached here):
 * an HTTP server on 127.0.0.1 that reads a form-encoded POST and answers JSON.
 */
public abstract class LoopbackServer {
    private final HttpServer mServer;

    protected LoopbackServer(int port, String... paths) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String path : paths) {
            mServer.createContext(path, exchange -> {
                byte[] body;
                int status = 200;
                try {
                    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    body = answer(exchange.getRequestURI().getPath(), parse(form)).toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    status = 500;
                    body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
    }

    public LoopbackServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    protected abstract JSONObject answer(String path, Map<String, String> form) throws JSONException;

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /**
     * The name of the first key that the form lacks or holds empty, or null.
     */
    protected static String missing(Map<String, String> form, String... keys) {
        for (String key : keys) {
            String value = form.get(key);
            if (value == null || value.isEmpty()) {
                return key;
            }
        }
        return null;
    }
}
