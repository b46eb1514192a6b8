/*
 * Identifies one message within one feedback thread.
 */
package com.lanrera.zxbook.user.feedback;

public class FeedbackWithdrawBean {

    public long feedbackId;

    public long messageId;

    /**
     * Joins both ids with a dash, so feedbackId 12 and messageId 7 give "12-7".
     */
    public String buildId() {
        return feedbackId + "-" + messageId;
    }

    @Override
    public String toString() {
        return "FeedbackWithdrawBean{" +
                "feedbackId=" + feedbackId +
                ", messageId=" + messageId +
                '}';
    }
}
