/*
 * Holds an action key and event ids. UpdateManager reports EVENT_UPDATE_DIALOG_SHOW through its
 * event reporter each time it shows the update dialog.
 */
package com.lanrera.android.update;

public final class Constants {
    /** action类型 */
    public static final String TYPE = "type";

    /** 弹出版本更新对话框展示事件 */
    public static final String EVENT_UPDATE_DIALOG_SHOW = "update_dialog_show";
    /** 一键更新 */
    public static final String EVENT_CLICK_UPDATE_NOW = "click_update_now";
    /** 关闭更新 */
    public static final String EVENT_CLICK_UPDATE_CLOSE = "click_update_close";
}
