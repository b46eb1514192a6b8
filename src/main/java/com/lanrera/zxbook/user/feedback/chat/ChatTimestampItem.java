/*
 * List item carrying one message time, rendered by TimestampViewHolder.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.BaseItem;

public class ChatTimestampItem implements BaseItem {
    public long timestamp;
}
