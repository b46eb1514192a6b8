// Stand-in for the Umeng analytics SDK's MobclickAgent (its common SDK is not served, so the real
// agent can't run): calls are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Every method is empty here; Umeng's agent records these pages and events.
 */
public class MobclickAgent {
    public static void openActivityDurationTrack(boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String event) {
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
    }

    public static void onEventValue(Context context, String event, Map<String, String> params, int value) {
    }
}
