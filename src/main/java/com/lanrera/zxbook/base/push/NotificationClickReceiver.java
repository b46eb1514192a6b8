/*
 * Handles the broadcast sent when a notification from NotificationCenter is clicked: it reports
 * the click with the notification title and target URI, then starts the wrapped intent.
 */
package com.lanrera.zxbook.base.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;

public class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String url = "";
        Intent realIntent = intent.getParcelableExtra("real_intent");
        String title = "";
        // If reading the extras throws, title and url fall back to empty strings and the click is
        // still tracked.
        try {
            title = intent.getStringExtra("title");
            url = realIntent.getData().toString();
        } catch (Exception e) {
            Logger.d("NotificationClickReceiver", "onReceive: exception " + e);
        }
        StatsUtils.trackPushThroughClick(title, url);
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.getContext().startActivity(realIntent);
    }
}
