/*
 * Process-wide hub for push delivery. init records the active channel in private preferences, and
 * setListener installs the app callback and triggers registration of each registrar. Channel
 * receivers then hand registration ids to savePushId and raw messages to handleMessage, which
 * parses the JSON value for the message type and calls the matching listener method. init must run
 * before any other method, because preferences and context are only set there.
 */
package com.lanrera.zxbook.base.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Context context;
    private List<PushRegistrar> listeners = new ArrayList<>();
    private PushListener listener;
    private SharedPreferences preferences;
    private PushType pushType;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Keeps the stored id tied to one channel: a null type clears both keys, and a type differing
     * from the saved name replaces the name and drops the id. For example, switching from a saved
     * "mz" to "gt" leaves push_id empty until the new channel reports one.
     */
    public void init(Context context, PushType pushType) {
        this.context = context;
        preferences = this.context.getSharedPreferences("push_info", Context.MODE_PRIVATE);
        this.pushType = pushType;
        String saveType = preferences.getString("push_type", null);
        if (this.pushType == null) {
            preferences.edit().remove("push_type").remove("push_id").apply();
        } else if (!TextUtils.equals(saveType, this.pushType.getName())) {
            preferences.edit().putString("push_type", this.pushType.getName()).remove("push_id").apply();
        }
    }

    /**
     * Registration starts only here, after the listener is set, so messages arriving from it have
     * a target; each registrar receives the context saved by init.
     */
    public void setListener(PushListener listener) {
        this.listener = listener;
        for (PushRegistrar pushRegistrar : listeners) {
            pushRegistrar.register(context);
        }
    }

    public String getPushId() {
        return preferences.getString("push_id", null);
    }

    /**
     * Ids reported by a channel other than the current one are ignored, so a late callback from a
     * previously used channel cannot overwrite the id.
     */
    public void savePushId(String pushId, PushType type) {
        if (type == pushType) {
            preferences.edit().putString("push_id", pushId).apply();
        }
    }

    public String getPushType() {
        return pushType == null ? null : pushType.getName();
    }

    /**
     * 处理厂商通道的消息
     */
    public void handleMessage(PushMessage pushMessage) {
        if (pushMessage == null) {
            Logger.e("PushManager", "handleMessage() called with null message!!!");
            return;
        }
        Logger.d("PushManager", "handleMessage() called with: pushMessage = [" + pushMessage + "]");
        try {
            // Types without a case, such as values above 6, are dropped silently.
            switch (pushMessage.type) {
                case PushMessage.PUSH_CHAPTER_UPDATE:
                    // Chapter updates are a JSON array, so they need the generic list Type instead
                    // of a class.
                    List<PushChapterUpdateBean> value = JsonUtil.fromJson(pushMessage.getValue(), PushMessage.getUpdateType());
                    listener.onChapterUpdate(value);
                    break;
                case PushMessage.PUSH_FEEDBACK_WITHDRAW:
                    FeedbackWithdrawBean feedbackWithdrawBean = JsonUtil.fromJson(pushMessage.getValue(), FeedbackWithdrawBean.class);
                    listener.onFeedbackWithdraw(feedbackWithdrawBean);
                    break;
                case PushMessage.PUSH_WEB_LOG:
                    PushMessage.UriMessage webMessage = JsonUtil.fromJson(pushMessage.getValue(), PushMessage.UriMessage.class);
                    listener.onWebLog(webMessage);
                    break;
                case PushMessage.PUSH_SCHEME_URI:
                    PushMessage.UriMessage message = JsonUtil.fromJson(pushMessage.getValue(), PushMessage.UriMessage.class);
                    listener.onSchemeUri(message);
                    break;
                case PushMessage.PUSH_FEEDBACK_MESSAGE:
                    FeedbackDetail.Msg msg = JsonUtil.fromJson(pushMessage.getValue(), FeedbackDetail.Msg.class);
                    listener.onFeedbackMessage(msg);
                    break;
                case PushMessage.PUSH_FEEDBACK_STATE_UPDATE:
                    FeedbackListBean feedbackListBean = JsonUtil.fromJson(pushMessage.getValue(), FeedbackListBean.class);
                    listener.onFeedbackStateUpdate(feedbackListBean);
                    break;
                case PushMessage.PUSH_DUMP_MEMORY:
                    MemoryDumpBean memoryDumpBean = JsonUtil.fromJson(pushMessage.getValue(), MemoryDumpBean.class);
                    listener.onDumpMemory(memoryDumpBean);
                    break;
            }
        } catch (Exception e) {
            // Parse failures and exceptions from the listener end here, including the case where
            // no listener has been set yet; the message is logged and dropped.
            Logger.e(e.getMessage());
        }
    }

}
