/*
 * A single shared instance holds the listener list; register and unregister listeners through it,
 * and notifyWebsiteFinish hands the url and result flag to every listener registered when the call
 * begins.
 */
package com.lanrera.zxbook.hybrid.partner;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the pages listening (PartnerWebsiteEvent) when a partner's web page the app opened has closed.
 */
public class PartnerWebsiteStateHelper {
    private static final PartnerWebsiteStateHelper INSTANCE = new PartnerWebsiteStateHelper();

    /**
     * Guarded by this instance's lock. addListener skips null and any listener equal to one
     * already listed.
     */
    private final List<WebsiteFinishListener> listeners = new ArrayList<>();

    public static PartnerWebsiteStateHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(WebsiteFinishListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(WebsiteFinishListener listener) {
        listeners.remove(listener);
    }

    public void notifyWebsiteFinish(String url, boolean result) {
        // The list is copied under the lock and the listeners are called after the lock is
        // released. A listener may therefore add or remove listeners inside its callback. A
        // listener removed during the loop still gets this call.
        List<WebsiteFinishListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (WebsiteFinishListener listener : copy) {
            listener.onWebsiteFinish(url, result);
        }
    }

    public interface WebsiteFinishListener {
        void onWebsiteFinish(String url, boolean result);
    }
}
