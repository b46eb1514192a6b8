package com.lanrera.testing;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

import backend.Backend;

/**
 * Starts the stand-in backend for a test class. The backend's https side runs on the JDK's TLS,
 * whose one-time static set-up fails when Robolectric's Conscrypt is the first security provider
 * (as it is inside and after any test method): the set-up is done here with Conscrypt briefly out
 * of the list.
 */
public final class TestBackend {
    private TestBackend() {
    }

    public static synchronized void start() {
        Backend.start();
        Provider[] providers = Security.getProviders();
        Provider first = providers[0];
        boolean moved = !first.getName().startsWith("SUN");
        if (moved) {
            Security.removeProvider(first.getName());
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            context.createSSLEngine();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (moved) {
                Security.insertProviderAt(first, 1);
            }
        }
    }
}
