/*
 * Callback told when a reward video finishes, or given an error message.
 */
package com.mirenor.client.ad;

public interface IVideoShowCallback {
    void onComplete();

    void onError(String result);
}
