/*
 * One entry of a chapter-update push, parsed from the message value JSON by PushManager.
 */
package com.lanrera.zxbook.base.push.notification;

public class PushChapterUpdateBean {
    public long bookId;
    public String title;
    public String content;
    public long inBookIdx;
    public long chapterId;
}
