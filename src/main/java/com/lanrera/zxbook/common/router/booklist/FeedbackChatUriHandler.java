/*
 * Opens FeedbackChatFragment for the numeric feedbackId of a /feedback_chat link, always passing
 * false as the last argument.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.router.RouteTarget;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;

public class FeedbackChatUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/feedback_chat";
    }

    @Override
    public void open(Context context, Uri uri) {
        String feedbackIdStr = uri.getQueryParameter("feedbackId");
        long feedbackId = 0;
        // A missing feedbackId makes Long.valueOf throw NumberFormatException on null, and so does
        // "abc"; both are caught, logged at debug level, and leave feedbackId at 0.
        try {
            feedbackId = Long.valueOf(feedbackIdStr);
        } catch (Exception e) {
            Logger.d("FeedbackChatUriHandler", e);
        }
        FeedbackChatFragment.launch(context, feedbackId, false);
    }
}
