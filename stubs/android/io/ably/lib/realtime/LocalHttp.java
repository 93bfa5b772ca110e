// Part of the Ably stand-in (the Ably service can't be had here): the plain HTTP calls it makes to the
// realtime part of the backend stand-in on this machine.
package io.ably.lib.realtime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class LocalHttp {

    final int code;
    final String body;

    private LocalHttp(int code, String body) {
        this.code = code;
        this.body = body;
    }

    boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    static String encode(String pathSegment) {
        try {
            return URLEncoder.encode(pathSegment, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends one request with "Authorization: Bearer {mac}"; the holder can disconnect() it to cut a long poll. */
    static LocalHttp send(HttpURLConnection connection, String mac, String jsonBody, int readTimeoutMs)
            throws IOException {
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestProperty("Authorization", "Bearer " + mac);
            connection.setRequestProperty("Accept", "application/json");
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return new LocalHttp(code, bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
