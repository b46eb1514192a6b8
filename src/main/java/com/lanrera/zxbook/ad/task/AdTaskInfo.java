/*
 * Carries the parameters of one ad task. It is Serializable so AdTaskActivity can receive it as an
 * intent extra. Each constructor fills only its own group of fields, either the book, position and
 * stay-time group or the duration, tips and button group; the other group keeps the Java defaults
 * of 0 and null.
 */
package com.lanrera.zxbook.ad.task;

import java.io.Serializable;

/**
 * 广告任务信息
 *
 */
public class AdTaskInfo implements Serializable {
    public long bookId;
    public String adPosition;
    /**
     * 任务总时间
     */
    public int totalStayTime;
    /**
     * 停留多久算有效时间
     */
    public int perStayTime;
    public String title;

    /**
     * 广告停留多久有效，单位秒
     */
    public long duration;
    /**
     * 加载过程中的tips
     */
    public String loadingTips;
    /**
     * 展示结束后的tips
     */
    public String showTips;
    public String btnText;

    public AdTaskInfo(long bookId, String adPosition, int totalStayTime, int perStayTime, String title) {
        this.bookId = bookId;
        this.adPosition = adPosition;
        this.totalStayTime = totalStayTime;
        this.perStayTime = perStayTime;
        this.title = title;
    }

    /**
     * Delegates with a null button text. AdTaskActivity treats that as empty: the default text in
     * the horizontal layout, and no button after the countdown in the vertical one.
     */
    public AdTaskInfo(long duration, String loadingTips, String showTips) {
        this(duration, loadingTips, showTips, null);
    }

    public AdTaskInfo(long duration, String loadingTips, String showTips, String btnText) {
        this.duration = duration;
        this.loadingTips = loadingTips;
        this.showTips = showTips;
        this.btnText = btnText;
    }

    public String getShowTips() {
        return showTips;
    }

    public void setShow(String showTips) {
        this.showTips = showTips;
    }

    public String getLoadingTips() {
        return loadingTips;
    }

    public void setLoadingTips(String loadingTips) {
        this.loadingTips = loadingTips;
    }
}
