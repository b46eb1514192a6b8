/*
 * Acts as one shared fan-out point. A call to onEvent on the instance forwards the same arguments
 * to every registered listener, in the order they were added. Listeners are kept in a
 * copy-on-write list, so adding or removing one during a dispatch does not disturb the loop in
 * progress.
 */
package com.lanrera.zxbook.hybrid.event;

import java.util.concurrent.CopyOnWriteArrayList;

public class HybridEventDispatcher implements HybridEventListener {
    private static HybridEventDispatcher instance = new HybridEventDispatcher();
    private CopyOnWriteArrayList<HybridEventListener> listeners = new CopyOnWriteArrayList<>();

    public static HybridEventDispatcher getInstance() {
        return instance;
    }

    /**
     * Duplicates are not filtered. A listener added twice gets each event twice, and one
     * removeListener call drops only one copy.
     */
    public void addListener(HybridEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HybridEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onEvent(int type, String key, Object result) {
        for (HybridEventListener listener : listeners) {
            listener.onEvent(type, key, result);
        }
    }
}
