/*
 * Performs one blocking HTTP GET or POST against baseUrl, with a 15-second connect and read
 * timeout. It reads the whole response body as UTF-8 and reports the outcome to a callback on the
 * same thread. Because the call blocks, callers run it on a background thread, as AppDataTask
 * does.
 */
package com.tordatra.objectremover.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the promo API, synchronous on the calling thread.
 */
public class ApiClient {
    /**
     * The path is appended directly to this base, so the base must end in "/". Tests point it at a
     * local server.
     */
    public static String baseUrl = "http://localhost:8080/";

    public interface ResponseCallback {
        void onSuccess(int statusCode, String response);

        void onFailure(int statusCode, String response);
    }

    /**
     * GET adds "?params" when params is not empty; POST sends params as a form body. A 2xx answer
     * calls onSuccess, any other onFailure, and an I/O error onFailure(0, message).
     */
    public static void request(String params, String path, boolean post, ResponseCallback callback) {
        int code;
        String body;
        HttpURLConnection conn = null;
        try {
            // params must be non-null. For example, a GET with params "a=1" to path "x" becomes
            // baseUrl + "x?a=1", while a POST keeps the URL bare.
            String url = baseUrl + path + (!post && !params.isEmpty() ? "?" + params : "");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.getBytes("UTF-8"));
                }
            }
            code = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null. A
            // status from 300 to 399 is read from the normal stream but still reaches onFailure.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            // A missing or empty body gives an empty string, never null.
            body = bytes.toString("UTF-8");
        } catch (IOException e) {
            // Status 0 marks an I/O failure with no HTTP answer. The message passed along may be
            // null.
            callback.onFailure(0, e.getMessage());
            return;
        } finally {
            if (conn != null) {
                // The disconnect runs before either callback, so callbacks never receive an open
                // connection.
                conn.disconnect();
            }
        }
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }
}
