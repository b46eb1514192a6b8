/*
 * Callbacks that PushManager.handleMessage calls, one per message type, each with the bean parsed
 * from the message value. They run synchronously on the thread that delivered the push, and any
 * exception they throw is caught and logged by handleMessage.
 */
package com.lanrera.zxbook.base.push;

import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;

import java.util.List;

public interface PushListener {

    void onChapterUpdate(List<PushChapterUpdateBean> results);

    void onSchemeUri(PushMessage.UriMessage msg);

    void onWebLog(PushMessage.UriMessage msg);

    void onFeedbackMessage(FeedbackDetail.Msg msg);

    void onFeedbackStateUpdate(FeedbackListBean feedbackListBean);

    void onDumpMemory(MemoryDumpBean memoryDumpBean);

    void onFeedbackWithdraw(FeedbackWithdrawBean feedbackWithdrawBean);
}
