/*
 * Screen-on timeout choices; ReadingConfig maps each one to milliseconds and to a label.
 */
package com.lanrera.zxbook.reader.config;

public enum AutoCloseDuration {
    FIVE, TEN, FIFTEEN, THIRTY, HOUR, ALWAYS
}
