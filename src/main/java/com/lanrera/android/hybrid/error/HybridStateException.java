/*
 * HybridException subtype for state errors, built only from a message.
 */
package com.lanrera.android.hybrid.error;

public class HybridStateException extends HybridException {

    public HybridStateException(String detailMessage) {
        super(detailMessage);
    }
}
