/*
 * Sends analytics events and page timing to Umeng. The constructor sets the SDK's debug, logging
 * and encryption switches from the debug_type boolean resource, then initializes it with the key
 * and app channel. Events with empty or reserved names are dropped, and buildParams cleans each
 * parameter map. onPageStart and onPageEnd share static state to keep one current page and a stack
 * of pages interrupted by a newer one.
 */
package com.lanrera.zxbook.common.stats.umeng;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.MLog;
import com.umeng.commonsdk.statistics.common.e;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.reflect.ReflectHelper;
import com.lanrera.zxbook.base.stat.StatSink;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UmengStatSink implements StatSink {

    /**
     * Event names rejected by logEvent and logEventWithLevel before anything reaches the SDK.
     */
    private static final List<String> reservedEventKeys = Arrays.asList(
            "id",
            "ts",
            "du",
            "$stfl",
            "$!deeplink",
            "$!link");

    /**
     * Parameter keys that buildParams strips from every event.
     */
    private static final List<String> reservedParamKeys = Arrays.asList(
            "id",
            "ts",
            "du",
            "$stfl",
            "$!deeplink",
            "$!link");

    //目前页面
    public static String currentPage = null;
    /**
     * Static, so all instances share the page state: currentPage is the page being timed, and
     * pageStack holds pages whose timing ended because another page started.
     */
    public static LinkedList<String> pageStack = new LinkedList<>();

    public UmengStatSink(String key) {
        Context context = AppUtils.getContext();
        final Resources resources = context.getResources();
        // getIdentifier returns 0 when no debug_type bool resource exists, so debugType then
        // defaults to false.
        int id = resources.getIdentifier("debug_type", "bool", context.getPackageName());
        boolean debugType = id == 0 ? false : resources.getBoolean(id);
        Logger.i("UMConfigure", "log enable: " + debugType);
        Logger.d("UmengStats", "UmengStats: R.bool.debug_type: " + debugType);
        // set the SDK's internal debug switches from the build type
        e.a = debugType;
        MLog.DEBUG = debugType;
        // Setting the static field by reflection may fail; failure is logged and initialization
        // continues.
        try {
            ReflectHelper.setStaticField(UMConfigure.class.getName(), "isUMDebug", debugType);
        } catch (Exception ex) {
            Logger.w("UmengStats", "isUMDebug not set: " + ex);
        }
        UMConfigure.setLogEnabled(debugType);
        // 支持debug的时候不加密
        UMConfigure.setEncryptEnabled(!debugType);
        // Turns off the SDK's activity duration tracking; page timing here comes from onPageStart
        // and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);

        String channel = ChannelUtil.getAppChannel(context);
        Logger.d("UmengStats", "UmengStats:channel: " + channel);
        // The channel from ChannelUtil lets events be split by distribution channel; the SDK is
        // initialized last, after all switches are set.
        UMConfigure.init(context, key, channel, 1, null);
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void logEvent(String event, String page, Map<String, String> params) {
        if (TextUtils.isEmpty(event) || reservedEventKeys.contains(event)) {
            Logger.e("UmengStats", "event = [" + event + "]");
            return;
        }

        HashMap<String, String> value = buildParams(page, params);
        Context context = AppUtils.getContext();

        // When cleaning leaves no parameters, the SDK's overload without a map is used.
        if (value.size() == 0) {
            MobclickAgent.onEvent(context, event);
        } else {
            MobclickAgent.onEvent(context, event, value);
        }
    }

    /**
     * No separate delayed path: these events are sent the same way as logEvent.
     */
    @Override
    public void logEventDelayed(String event, String page, Map<String, String> params) {
        logEvent(event, page, params);
    }

    /**
     * Uses the same name checks and parameter cleaning as logEvent, but always sends the map, even
     * when empty, with the level as event value.
     */
    @Override
    public void logEventWithLevel(String event, String page, Map<String, String> params, int level) {
        if (TextUtils.isEmpty(event) || reservedEventKeys.contains(event)) {
            Logger.e("UmengStats", "event = [" + event + "]");
            return;
        }

        HashMap<String, String> value = buildParams(page, params);
        MobclickAgent.onEventValue(AppUtils.getContext(), event, value, level);
    }

    @Override
    public void release(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * Builds a new map, never touching the caller's, for example {"id":"7","book":"x"} with page
     * "shelf" becomes {"book":"x","page_name":"shelf"}.
     */
    private HashMap<String, String> buildParams(String page, Map<String, String> params) {
        HashMap<String, String> value = params == null ? new HashMap<>() : new HashMap<>(params);
        // An empty page or the "ZXBK" page adds no page_name, so a caller-supplied page_name is
        // then kept as is.
        if (!TextUtils.isEmpty(page) && !"ZXBK".equals(page)) {
            value.put("page_name", page);
        } else {
            Logger.i("UmengStats", "page = [" + page + "]");
        }

        // Keys are collected first and removed after the loop, because removing during keySet
        // iteration would throw ConcurrentModificationException.
        Set<String> keysToRemove = new HashSet<>();
        for (String key : value.keySet()) {
            String v = value.get(key);
            if (v == null || reservedParamKeys.contains(key)) {
                keysToRemove.add(key);
            } else if (v.length() >= 250) {
                value.put(key, v.substring(0, 250));
            }
        }
        for (String key : keysToRemove) {
            value.remove(key);
        }
        return value;
    }

    /**
     * Starting page B while A is current ends A, pushes A on pageStack and makes B current.
     */
    @Override
    public void onPageStart(String page) {
        if (page == null) {
            Logger.e("UmengStats", "onPageStart: page is null");
            return;
        }
        // With no current page the new page just starts timing; nothing is pushed.
        if (currentPage == null) {
            currentPage = page;
            startPageTrack(currentPage);
        } else {
            Logger.i("UmengStats", "onPageStart: auto stop page:" + currentPage);
            endPageTrack(currentPage);
            pageStack.add(currentPage);
            startPageTrack(page);
            currentPage = page;
        }
    }

    /**
     * Ending a page that was pushed only removes it from pageStack, because its timing already
     * ended when the newer page started; ending the current page ends its timing and clears
     * currentPage without resuming a stacked page.
     */
    @Override
    public void onPageEnd(String page) {
        if (page == null) {
            Logger.e("UmengStats", "onPageStop: page is null");
            return;
        }
        if (pageStack.remove(page)) {
            //页面已经在上一层时
            Logger.i("UmengStats", "onPageStop: page has stoped! " + page);
        } else if (page.equals(currentPage)) {
            currentPage = null;
            endPageTrack(page);
        } else {
            // A page that is neither current nor stacked is only logged; no timing call is made.
            Logger.e("UmengStats", "onPageStop: page only stop!");
        }
    }

    /**
     * The SDK's page start comes before the companion event, so that event is sent with the page
     * already being timed.
     */
    private void startPageTrack(String page) {
        MobclickAgent.onPageStart(page);
        logEvent("umeng_page_start", page, null);
    }

    /**
     * The order is the reverse of startPageTrack: the companion event is sent before the SDK's
     * page end.
     */
    private void endPageTrack(String page) {
        logEvent("umeng_page_end", page, null);
        MobclickAgent.onPageEnd(page);
    }

}
