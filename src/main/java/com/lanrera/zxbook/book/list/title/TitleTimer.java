/*
 * Header model that adds an end time shown as a countdown.
 */
package com.lanrera.zxbook.book.list.title;

/**
 * 倒计时模块标题栏
 */
public class TitleTimer extends Title {
    public long endTime;
}
