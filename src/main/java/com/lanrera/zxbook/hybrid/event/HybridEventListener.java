/*
 * Callback for events fanned out by HybridEventDispatcher: an int type, a string key and an
 * untyped result.
 */
package com.lanrera.zxbook.hybrid.event;

public interface HybridEventListener {
    void onEvent(int type, String key, Object result);
}
