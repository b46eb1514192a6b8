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
    public boolean verify(String s, SSLSession sSLSession) {
        boolean retval = false;
        HostnameVerifier v = HttpsURLConnection.getDefaultHostnameVerifier();
        retval = v.verify(mHost, sSLSession) || v.verify(s, sSLSession);
        if (!retval && mDelegate != null) {
            retval = mDelegate.verify(mHost, sSLSession) || mDelegate.verify(s, sSLSession);
        }
        return retval;
    }
}
