/*
 * List item holding one image URL for a chat image cell.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.BaseItem;

public class ChatImgItem implements BaseItem {
    public String imgUrl;
}
