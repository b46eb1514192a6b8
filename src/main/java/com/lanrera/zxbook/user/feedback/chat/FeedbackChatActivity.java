/*
 * Hosts the feedback chat; an intent delivered to the already running activity is logged and
 * passed to handleIntent.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.content.Intent;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.book.TitleActivity;

public class FeedbackChatActivity extends TitleActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "FeedbackChatActivity --- onNewIntent()" + (intent == null ? "" : intent));
        handleIntent(intent);
    }
}
