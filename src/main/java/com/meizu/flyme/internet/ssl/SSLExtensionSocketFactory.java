/*
 * Forwards every method unchanged to a platform SSLCertificateSocketFactory. All it adds is the
 * SSLSessionCache handed to that delegate when it is built, so sockets from every createSocket
 * variant share one session store.
 */
package com.meizu.flyme.internet.ssl;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL socket factory whose sessions are kept in the app's files, so a TLS session can be resumed across starts.
 */
public class SSLExtensionSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory mDelegate;

    public SSLExtensionSocketFactory(Context context) {
        // A handshake timeout of 0 means none. The cache is built from the given context, which it
        // uses to find the app's storage.
        mDelegate = SSLCertificateSocketFactory.getDefault(0, new SSLSessionCache(context));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over a socket that is already connected, as when tunnelling through a proxy;
        // autoClose closes s together with the TLS socket.
        return mDelegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return mDelegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return mDelegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return mDelegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return mDelegate.createSocket(address, port, localAddress, localPort);
    }
}
