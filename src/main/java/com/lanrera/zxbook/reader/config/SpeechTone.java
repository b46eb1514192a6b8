/*
 * Voice choices for text-to-speech, saved by name; NORMAL_FEMALE is the default.
 */
package com.lanrera.zxbook.reader.config;

public enum SpeechTone {
    /**
     * 标准女声
     */
    NORMAL_FEMALE,
    /**
     * 标准男声
     */
    NORMAL_MALE,
    /**
     * 情感男声
     */
    EMOTION_MALE,
    /**
     * 情感童声
     */
    EMOTION_CHILD
}
