/*
 * Receives the outcome of one HTTP request: a response or a failure.
 */
package com.wellenia;

/**
 * Http访问回调
 */
public interface Callback {
    void onResponse(HttpResponse response) throws Throwable;
    void onFailure(Throwable throwable);
}
