/*
 * Guards arguments by throwing NullPointerException on null.
 */
package com.callenia.base.common;

/**
 * Argument checks.
 */
public final class Preconditions {

    /** Throws a NullPointerException when the reference is null. */
    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }
}
