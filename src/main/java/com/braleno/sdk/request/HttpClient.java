package com.braleno.sdk.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP POST used by the request tasks; call it off the main thread.
 */
public final class HttpClient {
    /**
     * Timeouts are in milliseconds: 10 s to connect, 15 s for each read.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    private HttpClient() {
    }

    /**
     * Posts the JSON body (nothing when null) and returns the response body. A non-2xx status
     * throws IOException; a failed connect or a timeout throws ConnectException or
     * SocketTimeoutException.
     */
    public static String post(URL url, String body) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            if (body != null) {
                // Needed before getOutputStream. With a null body no request body is written at
                // all.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                final OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            // This sends the request and blocks until the status line arrives.
            final int status = connection.getResponseCode();
            // Non-2xx statuses are rejected before the body is read, so callers never get an error
            // page as a result.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            final InputStream in = connection.getInputStream();
            try {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // The body is always decoded as UTF-8, whatever charset the response declares.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // In finally, so the connection is released on every error path as well.
            connection.disconnect();
        }
    }
}
