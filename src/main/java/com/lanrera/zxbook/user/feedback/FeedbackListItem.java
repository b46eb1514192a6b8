/*
 * Row model for the feedback list, carrying only what a row shows and what its click needs.
 */
package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.base.arch.BaseItem;

public class FeedbackListItem implements BaseItem {
    public String content;
    public String contact;
    public long createTime;
    public long feedbackId;
    public boolean read;
    public boolean closed;

    /**
     * closed is not set here, so it stays false until assigned.
     */
    public FeedbackListItem(String content, String contact, long createTime, long feedbackId, boolean read) {
        this.content = content;
        this.contact = contact;
        this.createTime = createTime;
        this.feedbackId = feedbackId;
        this.read = read;
    }
}
