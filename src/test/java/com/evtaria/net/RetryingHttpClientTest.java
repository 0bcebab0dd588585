/*
 * Exercises RetryingHttpClient against a real local HttpServer running in the test JVM. The server
 * records each request in seen and answers with the next status queued in statuses, or with 200
 * when none is queued. A test steers failures and retries by filling that queue first. The tests
 * cover the send helpers through RequestTask, retry counts for failing statuses, a refused
 * connection and a Retry-After pause.
 */
package com.evtaria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetryingHttpClientTest {
    private HttpServer server;
    private RetryingHttpClient client;
    /** Status codes the server answers with, in turn; 200 once they run out. */
    private final LinkedList<Integer> statuses = new LinkedList<Integer>();
    /** What the server saw: "METHOD path?query content-type body", one per request. */
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 asks the OS for a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read in full before answering, so a POST's bytes are recorded
            // completely.
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Synchronized because the handler runs on the server's thread while the test reads
            // seen.
            synchronized (seen) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                        + new String(body, StandardCharsets.UTF_8));
            }
            // poll() returns null on an empty queue, which selects 200 below.
            Integer status = statuses.poll();
            if (status != null && status == 503) {
                // Only 503 answers carry a one-second Retry-After, which
                // retryAfterDelaysNextAttempt measures.
                exchange.getResponseHeaders().add("Retry-After", "1");
            }
            // Requests are numbered from 1, so the first exchange in a test answers "answer 1".
            byte[] answer = ("answer " + seen.size()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status == null ? 200 : status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        client = new RetryingHttpClient("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Collects a listener's one call and whether it came on the main thread. */
    static class Outcome implements ResponseListener {
        Object result;
        boolean onMainThread;

        @Override
        public void onResponse(Response response) {
            result = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(RequestException e) {
            result = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        Object await() throws InterruptedException {
            // Polls up to 500 times at 10 ms, about 5 s, and idles the main looper each round so a
            // posted onPostExecute can run. If no result arrives, onMainThread stays false and the
            // assert fails.
            for (int i = 0; i < 500 && result == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(onMainThread);
            return result;
        }
    }

    @Test
    public void eachSendReachesServerAndAnswersOnMainThread() throws Exception {
        // The value "a b&c" checks the encoding: neither the space nor the ampersand may split the
        // pair.
        RequestParams params = new RequestParams().put("q", "a b&c").put("n", "1");
        Outcome get = new Outcome(), raw = new Outcome(), form = new Outcome(), bytes = new Outcome();
        client.sendGet("/items", params, get);
        Response response = (Response) get.await();
        assertEquals(200, response.getStatusCode());
        assertEquals("answer 1", new String(response.getBody(), StandardCharsets.UTF_8));
        client.sendGetWithParam("/items", "id=7", raw);
        raw.await();
        client.sendPost("/items", params, form);
        form.await();
        client.sendPostBytes("/upload", "application/json", "{\"a\":1}".getBytes(), bytes);
        bytes.await();

        // The GET lines show "null" for the absent Content-Type and end in a space because the
        // body is empty.
        assertEquals(Arrays.asList("GET /items?q=a%20b%26c&n=1 null ",
                "GET /items?id=7 null ",
                "POST /items application/x-www-form-urlencoded q=a%20b%26c&n=1",
                "POST /upload application/json {\"a\":1}"), seen);
    }

    @Test
    public void errorAnswerReachesFailureWithItsResponse() throws Exception {
        // Every attempt the client makes gets a 404, so the last failure carries that status.
        statuses.addAll(Arrays.asList(404, 404, 404));
        Outcome outcome = new Outcome();
        client.sendGet("/missing", null, outcome);
        assertEquals(404, ((RequestException) outcome.await()).getResponse().getStatusCode());
    }

    @Test
    public void failureThenAnswerIsRetried() throws Exception {
        // Two failures are followed by the default 200, so the request succeeds on the third
        // attempt.
        statuses.addAll(Arrays.asList(500, 502));
        Response response = client.executeWithRetry(new GetRequest("/flaky", (String) null));
        assertEquals(200, response.getStatusCode());
        assertEquals(3, seen.size());
    }

    @Test
    public void lastFailureIsThrownWithItsResponse() {
        // Four 500s are queued but only three requests arrive, which fixes the attempt limit at
        // three; the thrown exception carries the last 500 answer.
        statuses.addAll(Arrays.asList(500, 500, 500, 500));
        try {
            client.executeWithRetry(new GetRequest("/down", (String) null));
            fail();
        } catch (RequestException e) {
            assertEquals(500, e.getResponse().getStatusCode());
            assertEquals(3, seen.size());
        }
    }

    @Test
    public void noServerThrowsWithoutResponse() throws IOException {
        int port;
        // A ServerSocket on port 0 reserves a free port and closes it at once, so the client's
        // connection is refused and no Response exists.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try {
            new RetryingHttpClient("http://127.0.0.1:" + port)
                    .executeWithRetry(new GetRequest("/", (String) null));
            fail();
        } catch (RequestException e) {
            assertNull(e.getResponse());
        }
    }

    @Test
    public void retryAfterDelaysNextAttempt() throws Exception {
        statuses.add(503);
        long start = System.currentTimeMillis();
        Response response = client.executeWithRetry(new GetRequest("/busy", (String) null));
        assertEquals(200, response.getStatusCode());
        // The threshold sits 100 ms under the one-second Retry-After.
        assertTrue(System.currentTimeMillis() - start >= 900);
    }
}
