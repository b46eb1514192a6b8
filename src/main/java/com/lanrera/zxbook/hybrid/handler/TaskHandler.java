/*
 * Passes task-page events from a web page to ExitManager. updateReceivedScore stores the score
 * string, and updateUserGiftReceiveStatus reports the first window as dismissed with true.
 */
package com.lanrera.zxbook.hybrid.handler;

import android.util.Log;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.main.exit.ExitManager;

public class TaskHandler extends BaseUrlHandler {

    private static final String TAG = "TaskHandler";

    @HandlerMethod
    public void updateReceivedScore(@Parameter("todayCanReceivedScore") String score) {
        // Logs through android.util.Log directly rather than the Logger used in the other
        // handlers.
        Log.d(TAG, "updateReceivedScore: " + score);
        // The score stays a string; nothing is parsed here, so any value the page sends is stored
        // unchanged.
        ExitManager.getInstance().setTodayScore(score);
    }

    @HandlerMethod
    public void updateUserGiftReceiveStatus() {
        Log.d(TAG, "updateUserGiftReceiveStatus: ");
        ExitManager.getInstance().onFirstWindowDismissed(true);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.TaskHandler";
    }
}
