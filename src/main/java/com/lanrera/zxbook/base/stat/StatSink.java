/*
 * Output interface for statistics: page start and end, resume and release tied to a Context, and
 * events carrying a page name and extras, in plain, level-tagged and delayed forms.
 */
package com.lanrera.zxbook.base.stat;

import android.content.Context;

import java.util.Map;

public interface StatSink {
    void onResume(Context context);

    void onPageStart(String pageName);

    void logEvent(String event, String pageName, Map<String, String> extras);

    void logEventWithLevel(String event, String pageName, Map<String, String> extras, int level);

    void release(Context context);

    void onPageEnd(String pageName);

    void logEventDelayed(String event, String pageName, Map<String, String> extras);
}
