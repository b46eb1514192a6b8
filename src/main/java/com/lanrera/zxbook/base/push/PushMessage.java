/*
 * Envelope of a push payload: an integer type selecting a handler in PushManager, and a JSON value
 * kept unparsed until that handler knows the target class.
 */
package com.lanrera.zxbook.base.push;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 推送消息体定义
 */
public class PushMessage {

    /**
     * 消息类型
     */
    // 章节更新
    public static final int PUSH_CHAPTER_UPDATE = 0;
    // uri跳转
    public static final int PUSH_SCHEME_URI = 1;
    // web日志
    public static final int PUSH_WEB_LOG = 2;
    // 用户反馈消息
    public static final int PUSH_FEEDBACK_MESSAGE = 3;
    // 用户反馈状态更新
    public static final int PUSH_FEEDBACK_STATE_UPDATE = 4;
    // 生成dump文件
    public static final int PUSH_DUMP_MEMORY = 5;
    // 撤诉生效
    public static final int PUSH_FEEDBACK_WITHDRAW = 6;

    public int type;

    private JsonElement value;

    private static Type updateType = null;

    /**
     * Builds the generic List<PushChapterUpdateBean> type once and reuses it on later calls.
     */
    public static Type getUpdateType() {
        if (updateType == null) {
            updateType = new TypeToken<List<PushChapterUpdateBean>>() {
            }.getType();
        }
        return updateType;
    }

    /**
     * Turns the stored JSON back into text for a second parse, so value {"id":3} gives the string
     * {"id":3}; a missing value gives the text "null".
     */
    public String getValue() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "type=" + type +
                ", value='" + value + '\'' +
                '}';
    }

    /**
     * 跳转消息内容
     */
    public static class UriMessage {
        public int id;
        public String title;
        public String content;
        public String uri;

        /**
         * True only when title, content and uri are all non-empty; id is not checked.
         */
        public boolean checkMessage() {
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(uri);
        }
    }
}
