/*
 * Collects analytics events from across the app and fans each one out to a list of registered
 * sinks. init registers the sinks in a fixed order. addStat appends each one under a lock and
 * republishes a volatile array snapshot, and the private dispatcher loops over that snapshot for
 * every event, page or lifecycle call. Most track methods just build a string-to-string property
 * map and hand it to dispatchEvent or a sibling method, which passes it on to the dispatcher.
 * EventForwarder is a separate path that sends an event to the one sink chosen in init rather than
 * to the whole list.
 */
package com.lanrera.zxbook.base.stat;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.ali.AliStatistics;
import com.lanrera.zxbook.base.stat.zx.ZxStatistics;
import com.lanrera.zxbook.common.stats.umeng.UmengStatSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsUtils {

    /**
     * Master list of registered sinks. It is read and written only while holding its own monitor,
     * and statArray is rebuilt from it.
     */
    private static final List<StatSink> stats = new ArrayList<>();
    /**
     * Snapshot of stats that the dispatch loops read without locking. It is replaced with a new
     * array and never changed in place, so a loop running during addStat keeps iterating the
     * complete old array. It starts empty, so events sent before init reach no sink.
     */
    static volatile StatSink[] statArray = new StatSink[0];
    /**
     * Composite sink behind the dispatch and track methods. Each of its methods forwards to every
     * element of statArray in registration order. addStat refuses to register this object, which
     * would otherwise make each loop call back into itself.
     */
    private static final StatSink dispatcher = new StatSink() {

        @Override
        public void logEvent(String eventId, String label, Map<String, String> map) {
            // One try wraps the whole loop. A sink that throws is logged and swallowed, but sinks
            // later in the array do not receive this event, and the caller never sees the
            // exception.
            try {
                Logger.v("StatsUtils", "onEvent() called with: event = [" + eventId + "], page = [" + label + "], props = [" + map + "]");
                for (StatSink stat : statArray) {
                    stat.logEvent(eventId, label, map);
                }
            } catch (Exception e) {
                Logger.w("StatsUtils", "onEvent exception : " + e.toString());
            }
        }

        @Override
        public void logEventDelayed(String eventId, String label, Map<String, String> map) {
            // Reached from dispatchEventRealtime. Each sink gets logEventDelayed with the same
            // arguments, and a throwing sink stops the loop just as in logEvent.
            try {
                Logger.v("StatsUtils", "onEventRealtime() called with: event = [" + eventId + "], page = [" + label + "], props = [" + map + "]");
                for (StatSink stat : statArray) {
                    stat.logEventDelayed(eventId, label, map);
                }
            } catch (Exception e) {
                Logger.w("StatsUtils", "onEventRealtime exception : " + e.toString());
            }
        }

        @Override
        public void logEventWithLevel(String eventId, String label, Map<String, String> map, int du) {
            // Reached from dispatchEventValue. du is passed unchanged to every sink's
            // logEventWithLevel.
            try {
                Logger.v("StatsUtils", "onEventValue() called with: event = [" + eventId + "], page = ["
                        + label + "], props = [" + map + "]" + " du = " + du);
                for (StatSink stat : statArray) {
                    stat.logEventWithLevel(eventId, label, map, du);
                }
            } catch (Exception e) {
                Logger.w("StatsUtils", "onEventValue exception : " + e.toString());
            }
        }

        @Override
        public void onPageStart(String pageName) {
            // Reached from dispatchPageStart with the same page name.
            try {
                Logger.v("StatsUtils", "onPageStart() called with: page = [" + pageName + "]");
                for (StatSink stat : statArray) {
                    stat.onPageStart(pageName);
                }
            } catch (Exception e) {
                Logger.w("StatsUtils", "onPageStart exception : " + e.toString());
            }
        }

        @Override
        public void onPageEnd(String pageName) {
            // Reached from dispatchPageStop, and the log line uses the name onPageStop.
            try {
                Logger.v("StatsUtils", "onPageStop() called with: page = [" + pageName + "]");
                for (StatSink stat : statArray) {
                    stat.onPageEnd(pageName);
                }
            } catch (Exception e) {
                Logger.w("StatsUtils", "onPageStop exception : " + e.toString());
            }
        }

        @Override
        public void onResume(Context context) {
            // Unlike the event methods, nothing is logged here unless a sink throws.
            try {
                // Only reached through onResume. The sink method has the same name.
                for (StatSink stat : statArray) {
                    stat.onResume(context);
                }
            } catch (Exception e) {
                Logger.w("StatsUtils", "onResume exception : " + e.toString());
            }
        }

        @Override
        public void release(Context context) {
            // Reached from the public onPause, so every sink's release runs when a pause is
            // reported. The warning text uses the onPause name.
            try {
                for (StatSink stat : statArray) {
                    stat.release(context);
                }
            } catch (Exception e) {
                Logger.w("StatsUtils", "onPause exception : " + e.toString());
            }
        }
    };

    /**
     * Registering the sinks here fixes the dispatch order: Umeng first, then Ali, then Zx if
     * enabled. It should run before any event is sent, because earlier events go to an empty array
     * and are lost. A second call builds new sink objects, and whether addStat rejects them
     * depends on their equals.
     */
    public static void init(Application app, String umengAppKey) {
        UmengStatSink umengStat = new UmengStatSink(umengAppKey);
        addStat(umengStat);

        // This same instance also becomes the EventForwarder target, so forwardEvent reaches only
        // this sink and not Umeng or Zx.
        AliStatistics aliStatistics = new AliStatistics(app);
        addStat(aliStatistics);
        //init event forward
        EventForwarder.setListener(aliStatistics);

        // The Zx sink is added only when this flag reads true at init time. Turning the flag on
        // later does not register it.
        if (Config.USE_ZX_STATS.getBooleanValue()) {
            ZxStatistics zxStatistics = new ZxStatistics(app);
            addStat(zxStatistics);
        }
    }

    /**
     * Appends a sink to the end of the dispatch order. A null sink throws NullPointerException and
     * the dispatcher itself throws IllegalArgumentException, both before the lock is taken.
     */
    public static void addStat(StatSink stat) {
        if (stat == null) {
            throw new NullPointerException("stat == null");
        }
        if (stat == dispatcher) {
            throw new IllegalArgumentException("Cannot add Stat into itself.");
        }

        synchronized (stats) {
            // contains compares with equals, so a sink equal to one already present is rejected
            // with an error log, and both the list and the array stay unchanged.
            if (stats.contains(stat)) {
                Log.e("StatsUtils", "addStat: Cannot add stat twice");
                return;
            }

            stats.add(stat);
            // Rebuilding inside the lock keeps statArray in step with stats. With two sinks
            // registered, adding a third publishes a new array of length 3, and any loop still
            // reading the old length-2 array finishes on it.
            statArray = stats.toArray(new StatSink[stats.size()]);
        }
    }

    /**
     * Forwards the activity lifecycle to every sink through onResume.
     */
    public static void onResume(Context context) {
        dispatcher.onResume(context);
    }

    /**
     * A pause maps to each sink's release method, not to a method named onPause.
     */
    public static void onPause(Context context) {
        dispatcher.release(context);
    }

    /**
     * Sends application_start with an empty label. A null source is stored as a null value, which
     * HashMap allows.
     */
    public static void trackApplicationStart(String source) {
        Map<String, String> properties = new HashMap<>();
        properties.put("source", source);
        dispatchEvent("application_start", "", properties);
    }

    public static void trackAppLauncherStart() {
        trackEvent("app_launcher_start");
    }

    public static void trackAppFileSchemeStart() {
        trackEvent("app_file_scheme_start");
    }

    /**
     * Uses an empty label and a new empty map, so sinks receive a non-null map with no entries.
     */
    public static void trackEvent(String eventName) {
        dispatcher.logEvent(eventName, "", new HashMap<String, String>());
    }

    public static void dispatchEvent(String eventId, String label, Map<String, String> map) {
        dispatcher.logEvent(eventId, label, map);
    }

    public static void dispatchEventValue(String eventId, String label, Map<String, String> map, int du) {
        dispatcher.logEventWithLevel(eventId, label, map, du);
    }

    /**
     * Goes to logEventDelayed on every sink despite the Realtime name.
     */
    public static void dispatchEventRealtime(String eventId, String label, Map<String, String> map) {
        dispatcher.logEventDelayed(eventId, label, map);
    }

    public static void dispatchPageStart(String name) {
        dispatcher.onPageStart(name);
    }

    public static void dispatchPageStop(String name) {
        dispatcher.onPageEnd(name);
    }

    /**
     * Same as trackPageExposed with an empty map. The page name becomes the label of a
     * page_exposed event.
     */
    public static void trackPageExposedSimple(String page) {
        Map<String, String> map = new HashMap<>();
        trackPageExposed(page, map);
    }

    public static void trackPageExposed(String page, Map<String, String> map) {
        dispatchEvent("page_exposed", page, map);
    }

    /**
     * Builds a one-entry map. For example, ("from", "shelf") is sent as {from=shelf} in a
     * page_exposed event for the given page.
     */
    public static void trackPageExposedWithProp(String page, String propName, String propValue) {
        Map<String, String> map = new HashMap<>();
        map.put(propName, propValue);
        trackPageExposed(page, map);
    }

    public static void trackEventOnPage(String eventName, String page) {
        dispatchEvent(eventName, page, new HashMap<String, String>());
    }

    /**
     * Writes each property to the debug log as "key: value" before dispatching. properties must be
     * non-null because entrySet is called on it, so a null map throws here and nothing is
     * dispatched.
     */
    public static void logAndDispatchEvent(String eventName, String pageName, Map<String, String> properties) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            Logger.d(entry.getKey() + ": " + entry.getValue());
        }
        dispatchEvent(eventName, pageName, properties);
    }

    /**
     * 目录进入数据统计
     *
     * @param startFrom 入口
     */
    public static void trackCatalogStarter(String startFrom) {
        // Catalog entry is sent as a page_exposed event on page catalog, with the entry point
        // stored under starter.
        Map<String, String> properties = new HashMap<>();
        properties.put("starter", startFrom);
        StatsUtils.dispatchEvent("page_exposed", "catalog", properties);
    }

    // 添加书架 弹窗展示
    public static void trackAddBookShelfExposed() {
        Map<String, String> properties = new HashMap<>();
        properties.put("source", "reader_dialog");
        logAndDispatchEvent("add_book_shelf_exposed", "reader", properties);
    }

    // 添加书架 取消
    public static void trackAddBookShelfCancel() {
        Map<String, String> properties = new HashMap<>();
        properties.put("source", "reader_dialog");
        logAndDispatchEvent("add_book_shelf_cancel_click", "reader", properties);
    }

    public static void trackItemExposed(String page, Map<String, String> properties) {
        dispatchEvent("item_exposed", page, properties);
    }

    public static void trackModuleItemExposed(ModuleInfo moduleInfo, int position,
                                              String itemName, long itemId) {
        // The position and item keys are written into the map returned by getModuleMap, which is
        // then dispatched as item_exposed. For example, position 3 and id 42 become "3" and "42".
        Map<String, String> properties = moduleInfo.getModuleMap();
        properties.put("item_position", String.valueOf(position));
        properties.put("item_name", itemName);
        properties.put("item_id", String.valueOf(itemId));
        dispatchEvent("item_exposed", moduleInfo.getPageName(), properties);
    }

    public static void trackModuleItemClick(ModuleInfo moduleInfo, int position,
                                            String itemName, long itemId) {
        // Same properties as trackModuleItemExposed, sent as item_click.
        Map<String, String> properties = moduleInfo.getModuleMap();
        properties.put("item_position", String.valueOf(position));
        properties.put("item_name", itemName);
        properties.put("item_id", String.valueOf(itemId));
        dispatchEvent("item_click", moduleInfo.getPageName(), properties);
    }

    public static void trackItemEvent(String event, ItemInfo itemInfo) {
        // The map from itemInfo is passed through with no added keys, and the event id is whatever
        // the caller gives.
        Map<String, String> properties = itemInfo.getItemMap();
        dispatchEvent(event, itemInfo.getPageName(), properties);
    }

    public static void trackItemClick(ItemInfo itemInfo) {
        Map<String, String> properties = itemInfo.getItemMap();
        dispatchEvent("item_click", itemInfo.getPageName(), properties);
    }

    // 添加书架 确定
    public static void trackAddBookShelfClick(long bookId, String bookName, String source, String pageName) {
        // Goes through logAndDispatchEvent, so each property is also debug-logged. bookId 1001 is
        // stored as "1001".
        Map<String, String> properties = new HashMap<>();
        properties.put("book_id", String.valueOf(bookId));
        properties.put("book_name", bookName);
        properties.put("source", source);
        StatsUtils.logAndDispatchEvent("add_book_shelf_click", pageName, properties);
    }

    /**
     * All four numbers are stored as decimal strings under memory_info, in whatever units the
     * caller passes.
     */
    public static void trackMemoryInfo(long maxMemory, long totalMemory, long freeMemory, int activityCount, String pageName) {
        Map<String, String> map = new HashMap<>();
        map.put("maxMemory", String.valueOf(maxMemory));
        map.put("totalMemory", String.valueOf(totalMemory));
        map.put("freeMemory", String.valueOf(freeMemory));
        map.put("activity_count", String.valueOf(activityCount));
        StatsUtils.dispatchEvent("memory_info", pageName, map);
    }

    public static void trackReaderEvent(String eventId) {
        // Passes null, which trackReaderEventWithProps replaces with an empty map.
        trackReaderEventWithProps(eventId, null);
    }

    public static void trackReaderEventWithProps(String eventId, Map<String, String> properties) {
        // A null map becomes a new empty HashMap, so reader events from this path never hand null
        // to sinks. A non-null map is passed on as is.
        StatsUtils.dispatchEvent(eventId, "reader", properties == null ? new HashMap<String, String>() : properties);
    }

    //语音错误
    public static void trackSpeechActionError(String action, int errorCode) {
        Map<String, String> properties = new HashMap<>();
        properties.put("action", action);
        properties.put("code", String.valueOf(errorCode));
        StatsUtils.dispatchEvent("speech_action_error", "reader", properties);
    }

    //阅读器翻页事件
    public static void trackReaderTurnPage(String turnType, String turnAction, boolean isLocal, int type, int userLabel, String adState, String turnAnimation) {
        Map<String, String> properties = new HashMap<>();
        properties.put("turn_type", turnType);
        properties.put("turn_action", turnAction);
        properties.put("local_book", String.valueOf(isLocal));
        properties.put("type", String.valueOf(type));
        properties.put("user_label", String.valueOf(userLabel));
        // ad_state is sent only for local books. isLocal false leaves the key out, while isLocal
        // true adds it even when adState is null.
        if (isLocal) {
            properties.put("ad_state", adState);
        }
        properties.put("animation", turnAnimation);

        StatsUtils.dispatchEvent("reader_turn_page", "reader", properties);
    }

    /**
     * 进入新章节事件统计
     *
     * @param bookName  书名
     * @param bookId    书籍ID
     * @param chapterId 章节ID
     */
    public static void trackToNewChapter(String bookName, String bookId, String chapterId,
                                         int userLabel, boolean isLocal, int type) {
        Map<String, String> properties = new HashMap<>();
        properties.put("book_name", bookName);
        properties.put("book_id", bookId);
        properties.put("chapter_id", chapterId);
        properties.put("user_label", String.valueOf(userLabel));
        properties.put("local_book", String.valueOf(isLocal));
        properties.put("type", String.valueOf(type));

        StatsUtils.dispatchEvent("to_new_chapter", "reader", properties);
    }

    /**
     * 单本阅读总时长统计
     *
     * @param bookName     书名
     * @param bookId       书籍ID
     * @param theme        主题
     * @param readDuration 时长
     */
    public static void trackSingleRead(String bookName, String bookId, String theme, long readDuration) {
        Map<String, String> properties = new HashMap<>();
        properties.put("book_name", bookName);
        properties.put("book_id", bookId);
        properties.put("theme", theme);
        properties.put("read_duration", String.valueOf(readDuration));

        StatsUtils.dispatchEvent("single_read", "reader", properties);
    }

    // 目录点击章节项
    public static void trackClickCatalogItem() {
        StatsUtils.dispatchEvent("click_catalog_item", "catalog", new HashMap<String, String>());
    }

    // 目录点击倒排（order: true 为 1，false 为 2）
    public static void trackClickCatalogRevert(boolean isRevert) {
        Map<String, String> properties = new HashMap<>();
        // The order is stored as a string, so sinks see "1" or "2" rather than a boolean.
        properties.put("order", String.valueOf(isRevert ? 1 : 2));
        StatsUtils.dispatchEvent("click_catalog_revert", "catalog", properties);
    }

    // 阅读错误统计
    public static void trackReaderOpenError(String book, Throwable e) {
        // e must be non-null because its class is read. getMessage may return null, which is then
        // stored as a null value, and the stack trace text comes from Log.getStackTraceString.
        Map<String, String> properties = new HashMap<>();
        properties.put("book", book);
        properties.put("exception_type", e.getClass().getName());
        properties.put("exception_message", e.getMessage());
        properties.put("exception_stacktrace", Log.getStackTraceString(e));
        StatsUtils.dispatchEvent("reader_open_error", "reader", properties);
    }

    public static void trackReaderGotoPositionError(String bookId, String chapterId, Throwable e) {
        Map<String, String> properties = new HashMap<>();
        properties.put("book", bookId);
        // The chapter id is stored under the key position, not chapter_id.
        properties.put("position", chapterId);
        properties.put("exception_type", e.getClass().getName());
        properties.put("exception_message", e.getMessage());
        properties.put("exception_stacktrace", Log.getStackTraceString(e));
        StatsUtils.dispatchEvent("reader_goto_position_error", "reader", properties);
    }

    // 透传消息展示
    public static void trackPushThroughReceive(String title, String url) {
        Map<String, String> properties = new HashMap<>();
        // Null or empty title and url are both stored as "", so both keys are always present with
        // non-null values.
        properties.put("title", TextUtils.isEmpty(title) ? "" : title);
        properties.put("url", TextUtils.isEmpty(url) ? "" : url);
        StatsUtils.dispatchEvent("push_through_receive", "push", properties);
    }

    // 消息展示
    public static void trackPushReceive(String title, String url) {
        Map<String, String> properties = new HashMap<>();
        properties.put("title", TextUtils.isEmpty(title) ? "" : title);
        properties.put("url", TextUtils.isEmpty(url) ? "" : url);
        StatsUtils.dispatchEvent("push_receive", "push", properties);
    }

    // 透传消息点击
    public static void trackPushThroughClick(String title, String url) {
        // The click variants go through logAndDispatchEvent and are also debug-logged, while the
        // receive variants are not.
        Map<String, String> properties = new HashMap<>();
        properties.put("title", TextUtils.isEmpty(title) ? "" : title);
        properties.put("url", TextUtils.isEmpty(url) ? "" : url);
        StatsUtils.logAndDispatchEvent("push_through_click", "push", properties);
    }

    // 消息点击
    public static void trackPushClick(String title, String url) {
        Map<String, String> properties = new HashMap<>();
        properties.put("title", TextUtils.isEmpty(title) ? "" : title);
        properties.put("url", TextUtils.isEmpty(url) ? "" : url);
        StatsUtils.logAndDispatchEvent("push_click", "push", properties);
    }

    /**
     * Each key is added only for a non-empty argument. With all five empty, jump_source is still
     * sent with an empty map. paramType is stored under type and pullName under host_name.
     */
    public static void trackJumpSource(String path, String source, String paramType, String packageName, String pullName) {
        Map<String, String> properties = new HashMap<>();
        if (!TextUtils.isEmpty(path)) {
            properties.put("path", path);
        }
        if (!TextUtils.isEmpty(source)) {
            properties.put("source", source);
        }
        if (!TextUtils.isEmpty(paramType)) {
            properties.put("type", paramType);
        }
        if (!TextUtils.isEmpty(packageName)) {
            properties.put("package_name", packageName);
        }
        if (!TextUtils.isEmpty(pullName)) {
            properties.put("host_name", pullName);
        }
        StatsUtils.dispatchEvent("jump_source", "router", properties);
    }

    public static void trackBuyDisable(long bookId) {
        Map<String, String> properties = new HashMap<>();
        properties.put("book_id", String.valueOf(bookId));
        StatsUtils.dispatchEvent("buy_disable", "reader", properties);
    }

    public static void trackPrefetchAd(int pageIndex, PositionCode code, boolean isPrefetchLoading) {
        Map<String, String> properties = new HashMap<>();
        properties.put("page_index", String.valueOf(pageIndex));
        // code must be non-null, and its name() string is stored. The event is sent with a null
        // label.
        properties.put("position_code", code.name());
        properties.put("prefetch_loading", String.valueOf(isPrefetchLoading));
        StatsUtils.dispatchEvent("prefetch_ad", null, properties);
    }

    public static void trackWebDownloadStart(String url, String userAgent, String contentDisposition,
                                             String mimetype, long contentLength) {
        Map<String, String> properties = new HashMap<>();
        // Values are stored as given, nulls included. contentLength becomes a decimal string, so
        // -1 is sent as "-1".
        properties.put("url", url);
        properties.put("user_agent", userAgent);
        properties.put("content_disposition", contentDisposition);
        properties.put("mimetype", mimetype);
        properties.put("content_length", String.valueOf(contentLength));
        StatsUtils.dispatchEvent("web_download_start", null, properties);
    }

    public static void trackAutoLoginError(Throwable throwable) {
        // Same three exception keys as the reader error methods, sent with a null label. throwable
        // must be non-null.
        Map<String, String> properties = new HashMap<>();
        properties.put("exception_type", throwable.getClass().getName());
        properties.put("exception_message", throwable.getMessage());
        properties.put("exception_stacktrace", Log.getStackTraceString(throwable));
        StatsUtils.dispatchEvent("auto_login_error", null, properties);
    }

    public static void trackBindAccount(String label, boolean isGuest) {
        Map<String, String> properties = new HashMap<>();
        properties.put("type", label);
        properties.put("is_guest", String.valueOf(isGuest));
        StatsUtils.dispatchEvent("bind_account", "bind_account", properties);
    }

    public static void trackGuestLogin() {
        // The map is null here, so every sink receives null properties for this event. The page
        // label repeats the event id.
        StatsUtils.dispatchEvent("guest_login", "guest_login", null);
    }

    public static void trackFlymeLogin() {
        // As with guest_login, the sinks receive a null map and a label equal to the event id.
        StatsUtils.dispatchEvent("flyme_login", "flyme_login", null);
    }

    public static void trackFlymeAuthError(Exception e) {
        Map<String, String> properties = new HashMap<>();
        properties.put("exception_type", e.getClass().getName());
        properties.put("exception_message", e.getMessage());
        properties.put("exception_stacktrace", Log.getStackTraceString(e));
        StatsUtils.dispatchEvent("flyme_auth_error", null, properties);
    }

    public static void trackGuestLoginError(Throwable throwable) {
        Map<String, String> properties = new HashMap<>();
        properties.put("exception_type", throwable.getClass().getName());
        properties.put("exception_message", throwable.getMessage());
        properties.put("exception_stacktrace", Log.getStackTraceString(throwable));
        StatsUtils.dispatchEvent("guest_login_error", null, properties);
    }

    // open_book
    public static void trackOpenBook(boolean isLocal, boolean isFree) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("local_book", String.valueOf(isLocal));
        properties.put("limit_free", String.valueOf(isFree));
        StatsUtils.dispatchEvent("open_book", "reader", properties);
    }

    public static void trackRewardSuccess(long uid, int credits, String source) {
        HashMap<String, String> properties = new HashMap<>();
        // uid and credits become decimal strings, and source is stored as given.
        properties.put("uid", String.valueOf(uid));
        properties.put("credits", String.valueOf(credits));
        properties.put("source", source);
        StatsUtils.dispatchEvent("reward_success", "reader", properties);
    }

    public static void trackPaintError(long bookId, String path, String bookName, long chapterId, String chapterName, Exception e) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("book_id", String.valueOf(bookId));
        properties.put("path", path);
        properties.put("book_name", bookName);
        properties.put("chapter_id", String.valueOf(chapterId));
        properties.put("chapter_name", chapterName);
        // Combines the book and chapter fields with the same three exception keys used elsewhere,
        // so e must be non-null.
        properties.put("exception_type", e.getClass().getName());
        properties.put("exception_message", e.getMessage());
        properties.put("exception_stacktrace", Log.getStackTraceString(e));
        StatsUtils.dispatchEvent("paint_error", "reader", properties);
    }

    public static void trackFreeExpired(long bookId) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("book_id", String.valueOf(bookId));
        StatsUtils.dispatchEvent("free_expired", "reader", properties);
    }

    /**
     * Skips null and "" values, so the key is left absent instead of mapping to an empty or null
     * string.
     */
    public static void putIfNotEmpty(Map<String, String> properties, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            properties.put(key, value);
        }
    }

    /**
     * Skips only exactly 0. For example, 5 becomes "5" and -1 becomes "-1".
     */
    public static void putIfNonZero(Map<String, String> properties, String key, int value) {
        if (value != 0) {
            properties.put(key, String.valueOf(value));
        }
    }

    /**
     * Sends an event to a single sink chosen by init, bypassing statArray and the dispatcher's
     * exception handling.
     */
    public static class EventForwarder {

        /**
         * Volatile, so a listener set by init on one thread is seen by forwardEvent on another. It
         * stays null until init runs.
         */
        private volatile static StatSink listener;

        /**
         * Private, so only StatsUtils code can call it. The shown code calls it only in init.
         */
        private static void setListener(StatSink listener) {
            EventForwarder.listener = listener;
        }

        /**
         * Always logs the call at info level through android.util.Log, then forwards only if a
         * listener is set, so before init the event is dropped after logging. There is no
         * try/catch here, so an exception from the listener reaches the caller.
         */
        public static void forwardEvent(String eventId, String label, Map<String, String> map) {
            Log.i("StatsUtils", "onEvent() called with: event = [" + eventId + "], page = [" + label + "], props = [" + map + "]");
            if (listener != null) {
                listener.logEvent(eventId, label, map);
            }
        }
    }

}
