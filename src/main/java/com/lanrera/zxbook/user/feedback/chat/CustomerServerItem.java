/*
 * Data for one customer-service message row in the chat list.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.List;

public class CustomerServerItem implements BaseItem {
    public String content;
    /**
     * Compared with FeedbackWithdrawBean.buildId() to find the row to remove when a message is
     * withdrawn.
     */
    public String messageId;
    public int type;
    public List<String> imgUrls;

    public CustomerServerItem(String content, int type, List<String> imgUrls, String messageId) {
        this.content = content;
        this.type = type;
        this.imgUrls = imgUrls;
        this.messageId = messageId;
    }
}
