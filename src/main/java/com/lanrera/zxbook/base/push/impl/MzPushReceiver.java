/*
 * Receives callbacks from the vendor push SDK through MzPushMessageReceiver and bridges them into
 * the app. Pass-through messages are parsed into PushMessage and handed to
 * PushManager.handleMessage, and the registration status supplies the push id saved under
 * PushType.MZ. Notification arrival and click are reported to StatsUtils. Other callbacks only
 * log, and overrides that call super keep the SDK's own handling.
 */
package com.lanrera.zxbook.base.push.impl;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.base.push.PushManager;
import com.lanrera.zxbook.base.push.PushType;
import com.lanrera.zxbook.base.stat.StatsUtils;

/**
 * 推送通道的广播接收器
 */
public class MzPushReceiver extends MzPushMessageReceiver {

    private String tag = "MzPushReceiver";

    /**
     * This variant only logs; dispatch happens in the three-argument onMessage.
     */
    @Override
    public void onMessage(Context context, String messageString) {
        Logger.v(tag, "onMessage===" + messageString);
    }

    /**
     * The message string is expected to be a PushMessage JSON object; whatever the parser returns
     * goes to handleMessage, which logs and drops a null.
     */
    @Override
    public void onMessage(Context context, String message, String s1) {
        Logger.d(tag, "onMessage() called with: s = [" + message + "], s1 = [" + s1 + "]");
        PushMessage pushMessage = JsonUtil.fromJson(message, PushMessage.class);
        PushManager.getInstance().handleMessage(pushMessage);
    }

    /**
     * Only logs; the id is saved from onRegisterStatus instead.
     */
    @Override
    public void onRegister(Context context, String pushid) {
        Logger.d(tag, "onRegister===" + pushid);
    }

    @Override
    public void onUnRegister(Context context, boolean b) {
        Logger.d(tag, "onUnRegister===" + b);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Logger.d(tag, "onPushStatus===" + pushSwitchStatus.toString());
    }

    /**
     * savePushId keeps this id only when PushManager was initialised with PushType.MZ.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Logger.d(tag, "onRegisterStatus===" + registerStatus.toString());
        PushManager.getInstance().savePushId(registerStatus.getPushId(), PushType.MZ);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Logger.d(tag, "onUnRegisterStatus===" + unRegisterStatus.toString());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Logger.d(tag, "onSubTagsStatus===" + subTagsStatus.toString());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Logger.d(tag, "onSubAliasStatus===" + subAliasStatus.toString());
    }

    /**
     * Logs the builder and leaves its setup to the SDK default.
     */
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        Logger.d(tag, "onUpdateNotificationBuilder() called with: pushNotificationBuilder = [" + pushNotificationBuilder + "]");
        super.onUpdateNotificationBuilder(pushNotificationBuilder);
    }

    /**
     * The click is counted with the title and an empty url before super runs, so the SDK's default
     * click handling is kept.
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        StatsUtils.trackPushClick(mzPushMessage.getTitle(), "");
        Logger.d(tag, "onNotificationClicked() called with: mzPushMessage = [" + mzPushMessage + "]");
        super.onNotificationClicked(context, mzPushMessage);
    }

    /**
     * Arrival is counted the same way, title plus empty url, before the SDK's default handling.
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        StatsUtils.trackPushReceive(mzPushMessage.getTitle(), "");
        Logger.d(tag, "onNotificationArrived() called with: mzPushMessage = [" + mzPushMessage + "]");
        super.onNotificationArrived(context, mzPushMessage);
    }

    /**
     * Only logged and passed on to super; deletions are not tracked.
     */
    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        Logger.d(tag, "onNotificationDeleted() called with: mzPushMessage = [" + mzPushMessage + "]");
        super.onNotificationDeleted(context, mzPushMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, String s) {
        Logger.d(tag, "onNotifyMessageArrived() called with: s = [" + s + "]");
        super.onNotifyMessageArrived(context, s);
    }
}
