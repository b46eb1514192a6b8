package com.lanrera.testing;

import javax.net.ssl.SSLContext;

import backend.Backend;

/**
 * Starts the stand-in backend from a @BeforeClass. The backend's https side runs on the JDK's TLS,
 * whose static set-up fails once Robolectric has put Conscrypt first among the security providers
 * (as it does for each test method): making one JDK TLS engine here, before that, sets it up.
 */
public final class TestBackend {
    private TestBackend() {
    }

    public static void start() {
        Backend.start();
        try {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            context.createSSLEngine();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
