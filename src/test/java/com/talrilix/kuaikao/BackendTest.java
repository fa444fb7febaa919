/*
 * Base class for the Robolectric tests. Each test gets a fresh MockWebServer whose dispatcher
 * answers a request by the last segment of its path. It uses the responses registered through
 * answer() or answerStatus(), and replies 404 otherwise. Every request is recorded for
 * lastRequest(). Before each test, OkHttpUtils gets a client whose LocalBackend interceptor
 * rewrites the scheme, host and port to the server's. After each test the server shuts down, and
 * the test fails if any /api/ request was built without HTTPS.
 */
package com.talrilix.kuaikao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's requests go to a test server that answers each auth/<name> with the JSON set by answer().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final List<String> cleartext = new CopyOnWriteArrayList<>();

    @Before
    public void startBackend() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getRequestUrl().encodedPath();
                // Example: a request to /api/auth/login is answered by answer("login", ...), and a
                // file path ending in /files/doc1 by answer("doc1", ...).
                MockResponse answer = answers.get(path.substring(path.lastIndexOf('/') + 1));
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        LocalBackend.use(server.url("/"));
        OkHttpClient.Builder client = OkHttpUtils.getOkHttpClient().newBuilder();
        // Inserted at index 0 so it runs before LocalBackend, whose rewrite turns every url into
        // the server's plain http one. The check therefore sees the scheme the app itself chose.
        // Only paths under /api/ count, so downloaded files are not checked.
        client.interceptors().add(0, chain -> {
            if (!chain.request().isHttps() && chain.request().url().encodedPath().startsWith("/api/")) {
                cleartext.add(chain.request().url().toString());
            }
            return chain.proceed(chain.request());
        });
        OkHttpUtils.initClient(client.build());
    }

    @After
    public void stopBackend() throws IOException {
        // Shutting down before the assertion keeps the server from staying up when the assertion
        // fails.
        server.shutdown();
        assertEquals("api requests sent without TLS", List.of(), cleartext);
    }

    /** The answer to auth/name (or to the last path segment of a file url). */
    protected void answer(String name, String json) {
        // A later call for the same name replaces the earlier answer, so a test can change a reply
        // midway.
        answers.put(name, new MockResponse().setBody(json));
    }

    protected void answerStatus(String name, int status) {
        answers.put(name, new MockResponse().setResponseCode(status));
    }

    /** The last request to auth/name, or null. */
    protected RecordedRequest lastRequest(String name) {
        // Scans in arrival order and keeps the last match, so repeated calls give the newest
        // request. Matching is by path suffix, so the query plays no part.
        RecordedRequest last = null;
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().endsWith("/" + name)) {
                last = request;
            }
        }
        return last;
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each round idles the main looper to deliver posted callbacks, then sleeps 10 ms so the
        // HTTP threads can progress. After 10 s it fails, and an interrupt becomes an
        // AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    protected static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }
}
