/*
 * Accepts a TLS session when its certificate matches either the host given at construction or the
 * hostname the connection reports. It tries the platform default verifier first, and the optional
 * delegate only if that verifier rejects both names.
 */
package com.meizu.gslb2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class GslbHostnameVerifier implements HostnameVerifier {

    private HostnameVerifier mDelegate;
    private String mHost;

    public GslbHostnameVerifier(String originHost) {
        mHost = originHost;
    }

    public GslbHostnameVerifier(String originHost, HostnameVerifier orginalVerifier) {
        mHost = originHost;
        mDelegate = orginalVerifier;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        boolean retval = false;
        HostnameVerifier v = HttpsURLConnection.getDefaultHostnameVerifier();
        // Each name is tried in turn; either match alone is enough.
        retval = v.verify(mHost, session) || v.verify(hostname, session);
        if (!retval && mDelegate != null) {
            retval = mDelegate.verify(mHost, session) || mDelegate.verify(hostname, session);
        }
        return retval;
    }
}
