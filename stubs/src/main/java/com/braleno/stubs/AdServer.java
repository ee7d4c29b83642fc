/*
 * Stand-in, not a real ad service: a small HTTP server on 127.0.0.1 standing in for the SDK's ad server
 * (the "braleno.server" address). It answers POST /init and POST / (ad request) from adserver.json on the
 * class path, answers every other path with 200 and records every request so a test can read what the
 * SDK sent. "{base}" in the data becomes this server's address.
 * An app without "ads" is answered from its partner list: each partner's formats in order, as the ads to try.
 * Partner entries may leave out what is the same everywhere: "e_app_id" and "key" default to NAME-app and
 * NAME-key, "int_type" to sdk, a format may be just its ad type, its "p_id" defaults to the partner's "p_id"
 * or NAME-TYPE, its size to 320x480 (320x50 for banners). App key "APP/NAME" is app APP with partner NAME only.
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

    /** A 1x1 PNG: what every /media/ path answers (images decode; a video is never decoded, as Robolectric's ShadowVideoView plays it). */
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
            // as a plain download: for an image type the JVM's URLConnection.getContent() (under Robolectric)
            // gives an AWT image where Android gives the stream
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            answer = MEDIA;
        } else if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/init") || path.equals("/"))) {
            try {
                JSONObject request = new JSONObject(body);
                String appKey = request.optString("app_key");
                JSONObject app = app(appKey);
                if (app == null) {
                    status = 404;
                } else if (path.equals("/init")) {
                    answer = bytes(new JSONObject().put("app_key", appKey).put("GDPR", app.getBoolean("GDPR"))
                            .put("network", app.getJSONArray("network")));
                } else {
                    JSONObject ads = app.optJSONObject("ads");
                    JSONArray networks = ads == null ? adsOf(app.getJSONArray("network"), request.optString("at"))
                            : ads.optJSONArray(request.optString("at"));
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

    /** The app of the key, narrowed to one partner for "APP/NAME", with the partners' defaults filled in. */
    private JSONObject app(String appKey) throws JSONException {
        int slash = appKey.indexOf('/');
        JSONObject app = apps.optJSONObject(slash < 0 ? appKey : appKey.substring(0, slash));
        if (app == null) return null;
        JSONArray partners = new JSONArray();
        JSONArray all = app.getJSONArray("network");
        for (int i = 0; i < all.length(); i++) {
            JSONObject partner = new JSONObject(all.getJSONObject(i).toString());
            String name = partner.getString("n_name");
            if (slash >= 0 && !name.equals(appKey.substring(slash + 1))) continue;
            if (!partner.has("e_app_id")) partner.put("e_app_id", name + "-app");
            if (!partner.has("key")) partner.put("key", name + "-key");
            if (!partner.has("int_type")) partner.put("int_type", "sdk");
            JSONArray formats = partner.getJSONArray("format");
            for (int f = 0; f < formats.length(); f++) {
                JSONObject format = formats.optJSONObject(f);
                if (format == null) format = new JSONObject().put("ad_type", formats.getString(f));
                String type = format.getString("ad_type");
                if (!format.has("p_id")) format.put("p_id", partner.optString("p_id", name + "-" + type));
                if (!format.has("ad_w")) format.put("ad_w", 320).put("ad_h", type.equals("banner") ? 50 : 480);
                formats.put(f, format);
            }
            partners.put(partner);
        }
        return new JSONObject(app.toString()).put("network", partners);
    }

    /** The ads to try for a format: every partner format of that type, in order, each tracked by its place. */
    private JSONArray adsOf(JSONArray partners, String type) throws JSONException {
        JSONArray ads = new JSONArray();
        for (int i = 0; i < partners.length(); i++) {
            JSONObject partner = partners.getJSONObject(i);
            JSONArray formats = partner.getJSONArray("format");
            for (int f = 0; f < formats.length(); f++) {
                JSONObject format = formats.getJSONObject(f);
                if (!format.getString("ad_type").equals(type)) continue;
                String track = url + "/track/%s?at=" + type + "&n=" + partner.getString("n_name") + "&p=" + (ads.length() + 1);
                ads.put(new JSONObject(format.toString()).put("n_name", partner.getString("n_name"))
                        .put("e_app_id", partner.getString("e_app_id")).put("int_type", partner.getString("int_type"))
                        .put("p", ads.length() + 1).put("v_curr", "coins").put("r_amount", "1")
                        .put("response", new JSONObject().put("im_url", url + "/media/ad.png")
                                .put("cl_url", String.format(track, "click")).put("st_url", String.format(track, "start"))));
            }
        }
        return ads;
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
