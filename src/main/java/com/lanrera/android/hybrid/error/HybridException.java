/*
 * Checked exception for hybrid-layer failures, built from either a message or a wrapped cause.
 */
package com.lanrera.android.hybrid.error;

public class HybridException extends Exception {

    public HybridException(String detailMessage) {
        super(detailMessage);
    }

    public HybridException(Throwable throwable) {
        super(throwable);
    }
}
