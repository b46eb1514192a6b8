/*
 * Checks the network layer end to end against the test backend. Each test hands the shared
 * ApiServiceFactory a fresh TestConfig, builds a service from an interface and makes a blocking
 * call. It then inspects the request the backend recorded and the events and counters the config
 * collected. The @BeforeClass hook registers a handler for one host that rejects any authorization
 * except "Bearer fresh", the token TestConfig.refreshToken installs, so a stale token must be
 * refreshed before that host answers. The last and guardedRequests helpers read Backend.seen(),
 * which holds requests from every test in the JVM.
 */
package com.lanrera.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.update.zx.UpdateApi;
import com.lanrera.android.update.zx.UpdateConfigBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import okhttp3.Interceptor;
import retrofit2.http.GET;
import retrofit2.http.Header;

/** Services built by ApiServiceFactory reach the backend with the common headers, re-targeting and token refresh. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceFactoryTest {

    /** Answers 401 unless the request carries the token "fresh". */
    interface GuardedApi {
        /**
         * The base_url header names the host the call is sent to; the third test expects the
         * header itself to be stripped before the request leaves.
         */
        @GET("/guarded")
        HttpResultBean<String> guarded(@Header("base_url") String baseUrl);

        /**
         * With only a requires_user marker and no token set, the fourth test expects this call to
         * fail before any request is sent.
         */
        @GET("/guarded")
        HttpResultBean<String> guardedForUser(@Header("requires_user") String marker);
    }

    static class TestConfig implements NetworkConfig {
        /**
         * Null until a test sets it; with null no authorization header goes out, as the second
         * test checks.
         */
        String token;
        /**
         * Sent as the vc header; with 6001001 the first test expects the backend to offer version
         * 6002001.
         */
        int versionCode = 6001001;
        int refreshCount;
        final List<String> events = new ArrayList<>();

        @Override public String baseUrl() { return "https://api.reader.example/"; }
        @Override public long uid() { return 42; }
        @Override public String pushId() { return null; }
        @Override public String pushType() { return null; }
        @Override public String uniqueId() { return "unique"; }
        @Override public String accessToken() { return token; }
        /**
         * Counts each call and swaps in the one token the guard handler accepts, so the retry
         * after a 401 gets through.
         */
        @Override public boolean refreshToken() { refreshCount++; token = "fresh"; return true; }
        /**
         * Records "event code" pairs, e.g. "request_success 200" after a successful envelope.
         */
        @Override public void onEvent(String event, String url, Map<String, String> map) { events.add(event + " " + map.get("code")); }
        @Override public List<Interceptor> interceptors() { return null; }
        @Override public LogHandler logHandler() { return null; }
        @Override public String getZxUdid() { return "udid"; }
        @Override public String androidId() { return "android-id"; }
        @Override public int versionCode() { return versionCode; }
        @Override public String versionName() { return "6.1.001"; }
    }

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
        Backend.register(request -> {
            // Any other host gets null, so this handler leaves it unanswered.
            if (!request.host.equals("guard.reader.example")) {
                return null;
            }
            if (!"Bearer fresh".equals(request.header("authorization"))) {
                return Backend.Response.status(401);
            }
            return Backend.Response.json("{\"code\":200,\"message\":\"\",\"value\":\"ok\"}");
        });
    }

    /**
     * The factory is a singleton shared by all tests, so each test gives it a new config instead
     * of reusing an earlier test's counters and token.
     */
    private static TestConfig init() {
        TestConfig config = new TestConfig();
        ApiServiceFactory.getInstance().init(RuntimeEnvironment.getApplication(), config);
        return config;
    }

    @Test
    public void blockingCallCarriesCommonHeadersAndUnwrapsTheEnvelope() {
        TestConfig config = init();
        config.token = "token-1";
        HttpResultBean<UpdateConfigBean> result = ApiServiceFactory.getInstance().create(UpdateApi.class).checkUpdate();

        assertTrue(result.isSuccess());
        assertEquals(6002001, result.getValue().versionCode);
        // The path is matched by prefix, so a query string after it still matches.
        Backend.Request request = last("api.reader.example", "/system/apkVersion/get");
        assertEquals("42", request.header("uid"));
        assertEquals("Bearer token-1", request.header("authorization"));
        assertEquals("6001001", request.header("vc"));
        assertEquals("com.alvonix.weather", request.header("package_name"));
        assertEquals("unique", request.header("unique_id"));
        assertTrue(config.events.contains("request_success 200"));
    }

    @Test
    public void noTokenSendsNoAuthorizationAndAFailedEnvelopeValueIsNull() {
        TestConfig config = init();
        // Reporting 6002001, the version offered in the first test, the call still succeeds but
        // the envelope carries no value.
        config.versionCode = 6002001;
        HttpResultBean<UpdateConfigBean> result = ApiServiceFactory.getInstance().create(UpdateApi.class).checkUpdate();

        assertTrue(result.isSuccess());
        assertNull(result.getValue());
        assertNull(last("api.reader.example", "/system/apkVersion/get").header("authorization"));
    }

    @Test
    public void baseUrlHeaderRetargetsAndA401RefreshesTheTokenOnce() {
        TestConfig config = init();
        config.token = "stale";
        // The stale token earns a 401; the factory calls refreshToken, gets "fresh" and retries,
        // so the value is "ok" after exactly one refresh.
        HttpResultBean<String> result = ApiServiceFactory.getInstance().create(GuardedApi.class).guarded("https://guard.reader.example/");

        assertEquals("ok", result.getValue());
        assertEquals(1, config.refreshCount);
        Backend.Request request = last("guard.reader.example", "/");
        assertEquals("/guarded", request.path);
        // The base_url header was used for routing and never reaches the server.
        assertNull(request.header("base_url"));
    }

    @Test
    public void requestNeedingAUserFailsLocallyWithoutAToken() {
        // This config's token stays null, which is what makes the requires_user call fail.
        init();
        // its own requests only: earlier tests' background work may still reach the backend meanwhile
        int before = guardedRequests();
        try {
            ApiServiceFactory.getInstance().create(GuardedApi.class).guardedForUser("1");
            fail();
        } catch (RuntimeException expected) {
            assertNotNull(expected);
        }
        // An unchanged count shows the failure came before any network traffic.
        assertEquals(before, guardedRequests());
    }

    @Test
    public void anHttpErrorThrowsFromABlockingCall() {
        TestConfig config = init();
        config.token = "stale";
        config.refreshCount = 0;
        try {
            // No handler answers this host and the test expects a 404, which the blocking call
            // throws as retrofit2.HttpException instead of returning an envelope.
            ApiServiceFactory.getInstance().create(GuardedApi.class).guarded("https://nothing.reader.example/");
            fail();
        } catch (retrofit2.HttpException expected) {
            assertEquals(404, expected.code());
        }
        // The failed call is still reported through onEvent.
        assertFalse(config.events.isEmpty());
    }

    /** The last request to the host whose path starts so (the app's own start also talks to the backend). */
    private static int guardedRequests() {
        // Counts every recorded request, from any host and any test, whose path is exactly
        // /guarded; only the difference between two counts says anything about one test.
        List<Backend.Request> seen = Backend.seen();
        int count = 0;
        for (int i = seen.size() - 1; i >= 0; i--) {
            count += "/guarded".equals(seen.get(i).path) ? 1 : 0;
        }
        return count;
    }

    private static Backend.Request last(String host, String path) {
        List<Backend.Request> seen = Backend.seen();
        // Walks from the newest request backwards so the most recent match wins; the host must
        // match exactly.
        for (int i = seen.size() - 1; i >= 0; i--) {
            if (seen.get(i).host.equals(host) && seen.get(i).path.startsWith(path)) {
                return seen.get(i);
            }
        }
        // Reached only when no recorded request matches.
        throw new AssertionError("no request to " + host);
    }
}
