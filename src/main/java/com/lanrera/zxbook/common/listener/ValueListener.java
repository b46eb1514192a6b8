/*
 * Single callback that ObserverList.notifyValue calls for each value, whatever T is.
 */
package com.lanrera.zxbook.common.listener;

/**
 * Hears a value an ObserverList hands on.
 */
public interface ValueListener<T> {
    void onBookPurchased(T value);
}
