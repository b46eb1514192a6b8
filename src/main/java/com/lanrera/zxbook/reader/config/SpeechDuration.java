package com.lanrera.zxbook.reader.config;

/**
 * Held only in memory by ReadingConfig, starting as NONE; it is never written to preferences.
 */
public enum SpeechDuration {
    /**
     * 15分钟
     */
    FIFTEEN,
    /**
     * 30分钟
     */
    THIRTY,
    /**
     * 1小时
     */
    HOUR,
    /**
     * 1小时30分钟
     */
    NINETY,
    /**
     * 无
     */
    NONE,
    /**
     * 本章结束
     */
    CHAPTER_END
}
