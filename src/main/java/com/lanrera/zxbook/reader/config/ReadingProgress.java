/*
 * Progress display modes, saved by name under "reading_progress".
 */
package com.lanrera.zxbook.reader.config;

public enum ReadingProgress {
    /**
     * 显示章节进度
     */
    CHAPTER_PAGE,
    /**
     * 显示全书进度，百分比
     */
    PERCENT
}
