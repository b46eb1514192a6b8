/*
 * Guards the listener list with the object's own lock; notifyValue works from a snapshot of it.
 */
package com.lanrera.zxbook.common.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners that may be added, removed and told a value from any thread; each is told once per
 * value, in the order added.
 */
public class ObserverList<T> {
    private final List<ValueListener<T>> listeners = new ArrayList<>();

    public synchronized void add(ValueListener<T> listener) {
        // contains uses equals, so adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void remove(ValueListener<T> listener) {
        listeners.remove(listener);
    }

    public void notifyValue(T value) {
        List<ValueListener<T>> copy;
        // Only the copy is made under the lock; the callbacks run outside it. A listener may
        // therefore add or remove listeners during notification without deadlock or
        // ConcurrentModificationException, and such changes take effect from the next value.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (ValueListener<T> listener : copy) {
            listener.onBookPurchased(value);
        }
    }
}
