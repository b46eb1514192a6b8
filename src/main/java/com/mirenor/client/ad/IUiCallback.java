/*
 * Callback for an ad's final outcome: closed with a reward flag, or failed.
 */
package com.mirenor.client.ad;

public interface IUiCallback {
    void onClosed(final boolean reward);
    void onError(final Exception exception);
}
