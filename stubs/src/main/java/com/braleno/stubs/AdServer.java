/*
 * Stand-in, not a real ad service: a small HTTP server on 127.0.0.1 standing in for the SDK's ad server
 * (the "braleno.server" address). It answers POST /init and POST / (ad request) from adserver.json on the
 * class path, answers every other path with 200 and records every request so a test can read what the
 * SDK sent. "{base}" in the data becomes this server's address.
 */
package com.braleno.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {

    /** One request the server received. */
    public static final class Hit {
        public final String method;
        public final String path;
        public final String body;

        Hit(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** A 1x1 PNG: what every /media/ path answers (images decode; video is played by ShadowMediaPlayer). */
    private static final byte[] MEDIA = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR4nGNgAAIAAAUAAXpeqz8AAAAASUVORK5CYII=");

    private final HttpServer server;
    private final String url;
    private final JSONObject apps;
    private final List<Hit> hits = new CopyOnWriteArrayList<>();

    private AdServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        apps = new JSONObject(read(AdServer.class.getResourceAsStream("/adserver.json")).replace("{base}", url))
                .getJSONObject("apps");
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static AdServer start() {
        try {
            AdServer adServer = new AdServer();
            adServer.server.start();
            return adServer;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ad server stand-in failed to start", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** "http://127.0.0.1:PORT", the value for the "braleno.server" property. */
    public String url() {
        return url;
    }

    public List<Hit> hits() {
        return new ArrayList<>(hits);
    }

    /** The hits whose path (with query) starts with the prefix, e.g. "/track/imp". */
    public List<Hit> hits(String pathPrefix) {
        List<Hit> found = new ArrayList<>();
        for (Hit hit : hits) {
            if (hit.path.startsWith(pathPrefix)) found.add(hit);
        }
        return found;
    }

    public void clearHits() {
        hits.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        hits.add(new Hit(exchange.getRequestMethod(), query == null ? path : path + "?" + query, body));
        int status = 200;
        byte[] answer = new byte[0];
        if (path.startsWith("/media/")) {
            answer = MEDIA;
        } else if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/init") || path.equals("/"))) {
            try {
                JSONObject request = new JSONObject(body);
                String appKey = request.optString("app_key");
                JSONObject app = apps.optJSONObject(appKey);
                if (app == null) {
                    status = 404;
                } else if (path.equals("/init")) {
                    answer = bytes(new JSONObject().put("app_key", appKey).put("GDPR", app.getBoolean("GDPR"))
                            .put("network", app.getJSONArray("network")));
                } else {
                    JSONArray networks = app.getJSONObject("ads").optJSONArray(request.optString("at"));
                    answer = bytes(new JSONObject().put("app_key", appKey)
                            .put("network", networks == null ? new JSONArray() : networks));
                }
            } catch (JSONException e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
