/*
 * Forwards each listener event to an optional delegate and does nothing when there is none.
 * GslbManager always wraps the supplied listener in this, so Converter can call eventListener()
 * without a null check.
 */
package com.meizu.gslb2;

import java.util.List;

class GslbEventListenerProxy implements IEventListener {

    private IEventListener mDelegate;

    public GslbEventListenerProxy(IEventListener delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onGslbResponse(String domain, List<String> ips, boolean isCacheData) {
        if (mDelegate != null) {
            mDelegate.onGslbResponse(domain, ips, isCacheData);
        }
    }

    @Override
    public void onAppConvertResult(String domain, String ip) {
        if (mDelegate != null) {
            mDelegate.onAppConvertResult(domain, ip);
        }
    }

    @Override
    public void onAppIpResponseCode(String domain, String reason, int responseCode) {
        if (mDelegate != null) {
            mDelegate.onAppIpResponseCode(domain, reason, responseCode);
        }
    }

    @Override
    public void onAppIpResponseException(String domain, String reason, Exception e) {
        if (mDelegate != null) {
            mDelegate.onAppIpResponseException(domain, reason, e);
        }
    }

}
