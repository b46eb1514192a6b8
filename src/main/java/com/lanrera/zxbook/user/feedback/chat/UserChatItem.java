/*
 * Holds one user chat message in feedback: an avatar URL, text and image URLs; UserChatViewHolder
 * treats null or empty values as absent.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.List;

public class UserChatItem implements BaseItem {
    public String userIconUrl;
    public List<String> imgUrls;
    public String content;

    public UserChatItem(){}
    public UserChatItem(String userIconUrl, String content, List<String> imgUrls){
        this.userIconUrl = userIconUrl;
        this.content = content;
        this.imgUrls = imgUrls;
    }
}
