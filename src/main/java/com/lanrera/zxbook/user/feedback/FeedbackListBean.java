/*
 * One feedback record as the list endpoint returns it; unlike a message's comma-joined string, its
 * images arrive as a list.
 */
package com.lanrera.zxbook.user.feedback;

import java.util.List;

/**
 * 反馈列表
 */
public class FeedbackListBean {

    /**
     * Values held in status, from 0 to 4.
     */
    public static final int STATUS_UNANSWERED = 0;
    public static final int STATUS_SOLVED = 1;
    public static final int STATUS_REPLIED = 2;
    public static final int STATUS_APPROVED = 3;
    public static final int STATUS_IGNORED = 4;

    public long id;
    public long userId;
    public long userFeedbackId;
    public String content;
    public String contact;
    public List<String> imgs;
    public int status;
    public long createTime;
    public boolean read;
    public boolean closed;
    public long lmodify;
}
