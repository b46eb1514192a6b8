/*
 * Starts the backend and then builds one SunJSSE TLS engine while Conscrypt is briefly removed
 * from the provider list, putting Conscrypt back at position 1 afterwards.
 */
package com.lanrera.testing;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

import backend.Backend;

/**
 * Starts the stand-in backend from a @BeforeClass. The backend's https side runs on the JDK's TLS,
 * whose static set-up fails once Robolectric has put Conscrypt first among the security providers
 * (as it does for each test method): making one JDK TLS engine here, before that, sets it up.
 */
public final class TestBackend {
    /**
     * No instances; start is the only entry point.
     */
    private TestBackend() {
    }

    public static void start() {
        Backend.start();
        // An earlier Robolectric test class in the same JVM may already have put Conscrypt first:
        // set the JDK TLS up with it out of the way, then put it back.
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        try {
            // Naming SunJSSE bypasses whichever provider is first; null arguments to init use the
            // default key managers, trust managers and random source.
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            // Creating an engine is what makes the static set-up run now.
            context.createSSLEngine();
        } catch (Exception e) {
            // Rethrown unchecked so the calling @BeforeClass fails the whole class at once.
            throw new IllegalStateException(e);
        } finally {
            // Runs even when priming fails, so Conscrypt is always restored to first place if it
            // was present.
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
    }
}
