/*
 * Holder for a chapter's cached text and its limits; isExpired is the only logic.
 */
package com.lanrera.zxbook.book.content;

/**
 * A chapter's text as cached by BookManager. endTime (ms) > 0: readable until then only (a
 * limited-time grant); preview: only the chapter's opening.
 */
public class Content {
    private String content;
    private boolean preview;
    private long endTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * An endTime of 0 or below means no limit, so such content is never expired. Example: endTime
     * 1000 with the clock at 2000 gives true; endTime 0 gives false at any time.
     */
    public boolean isExpired() {
        return endTime > 0 && endTime < System.currentTimeMillis();
    }
}
