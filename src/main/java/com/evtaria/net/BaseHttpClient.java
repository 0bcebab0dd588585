/*
 * Performs one blocking HTTP request against a base URL and records any back-off the server asks
 * for. send builds the URL, writes an optional body, and reads the status and body. It turns
 * answers outside 2xx and 3xx, and I/O errors, into RequestException, and a 429 or 503 also stores
 * pauseUntil. A subclass's retry loop calls pause and isWithinRetryWindow between send attempts,
 * and pause consumes the stored deadline once.
 */
package com.evtaria.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP exchange with serverUrl, over HttpURLConnection, and the timing values that
 * RetryingHttpClient's retry rules read.
 */
public class BaseHttpClient {
    private final String serverUrl;
    private final RequestConfig config;
    /** The wait between retries, in ms. */
    protected final long retryDelay;
    /** When a pause that the server asked for (Retry-After) ends, in ms; 0 when none is pending. */
    private volatile long pauseUntil;

    protected BaseHttpClient (String serverUrl, RequestConfig config) {
        this.serverUrl = serverUrl;
        this.config = config;
        this.retryDelay = config.retryDelayMillis;
    }

    /**
     * A body makes it a POST, else a GET. A 2xx or 3xx answer is returned; any other answer is
     * thrown with its Response, and no answer with none.
     */
    protected Response send (String url, String params, byte[] body, Map<String, String> headers)
            throws RequestException {
        HttpURLConnection connection = null;
        try {
            // Example: url "/items" with params "id=7" gives serverUrl + "/items?id=7"; null or ""
            // adds no "?".
            String query = params == null || params.isEmpty() ? "" : "?" + params;
            connection = (HttpURLConnection) new URL(serverUrl + url + query).openConnection();
            connection.setConnectTimeout(config.connectTimeoutMillis);
            connection.setReadTimeout(config.readTimeoutMillis);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                // Fixed-length mode sends a Content-Length of body.length and streams the bytes
                // instead of buffering them in the connection.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // The deadline is stored before the throw below, so a 503 that becomes a
            // RequestException still leaves its pause for the retry loop; with no Retry-After
            // header it becomes 0.
            if (status == 429 || status == 503) {
                pauseUntil = retryAfter(connection);
            }
            Response response = new Response(status, readBody(connection, status));
            if (status < 200 || status >= 400) {
                // RequestException is not an IOException, so it passes the catch below unwrapped,
                // and finally still disconnects.
                throw new RequestException(response);
            }
            return response;
        } catch (IOException e) {
            // No answer at all, such as a refused connection or a timeout, yields a
            // RequestException whose getResponse() is null.
            throw new RequestException(e);
        } finally {
            // connection is null only when building the URL or opening the connection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected boolean isWithinRetryWindow (long startTime) {
        // Example with the default 10000 ms window: an attempt started 8000 ms ago is inside it,
        // and one started 12000 ms ago is not.
        return System.currentTimeMillis() - startTime < config.retryWindowMillis;
    }

    /**
     * Waits out a pending pause that the server asked for, at most maxMillis.
     */
    protected void pause (long maxMillis) {
        // Example: with pauseUntil = now + 1000 and maxMillis = 5000 it sleeps 1000 ms; with
        // pauseUntil 0 the difference is negative and it does not sleep.
        long wait = Math.min(pauseUntil - System.currentTimeMillis(), maxMillis);
        // Cleared before sleeping so each pause the server asked for is waited out only once.
        pauseUntil = 0;
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns early, so the caller can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Retry-After is either delay seconds or an HTTP date. */
    private static long retryAfter (HttpURLConnection connection) {
        String value = connection.getHeaderField("Retry-After");
        if (value == null) {
            return 0;
        }
        try {
            // Example: "1" gives now + 1000 ms.
            return System.currentTimeMillis() + Long.parseLong(value.trim()) * 1000;
        } catch (NumberFormatException e) {
            // Falls back to parsing an HTTP date; an unparsable value gives 0, which pause treats
            // as no pause.
            return connection.getHeaderFieldDate("Retry-After", 0);
        }
    }

    private static byte[] readBody (HttpURLConnection connection, int status) throws IOException {
        // Error statuses carry their body on the error stream, which may be null; the returned
        // body is then empty, never null.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        return body.toByteArray();
    }
}
