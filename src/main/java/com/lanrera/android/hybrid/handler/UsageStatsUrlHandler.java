/*
 * Forwards analytics calls from the web page to a Stats implementation supplied through the
 * constructor: plain, real-time and valued events, plus page start and stop. Event properties
 * arrive as a JSON object and are flattened to a string map before forwarding. getSessionId hands
 * out one random UUID stored in a static field, so every instance in the process shares it until
 * the field is reset.
 */
package com.lanrera.android.hybrid.handler;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UsageStatsUrlHandler extends BaseUrlHandler {
    private Stats mStats;
    /**
     * Public and static, so it is shared by all instances and can be set or cleared from outside.
     * Null means no id has been issued yet.
     */
    public static String mCachedSessionId;

    public UsageStatsUrlHandler(Stats stats) {
        mStats = stats;
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.UsageStatsUrlHandler";
    }

    @HandlerMethod
    public final String getSessionId() {
        // Created lazily on the first call; later calls return the same string.
        if (mCachedSessionId == null) {
            mCachedSessionId = UUID.randomUUID().toString();
        }
        return mCachedSessionId;
    }

    @HandlerMethod
    public final void onEvent(
            @Parameter("event") String eventId, @Parameter("page") String page, @Parameter("props") JsonObject propsJson) {
        mStats.onEvent(eventId, page, json2Map(propsJson));
    }

    @HandlerMethod
    public final void onEventRealtime(
            @Parameter("event") String eventId, @Parameter("page") String page, @Parameter("props") JsonObject propsJson) {
        mStats.onEventRealtime(eventId, page, json2Map(propsJson));
    }

    @HandlerMethod
    public final void onEventValue(
            @Parameter("event") String eventId, @Parameter("page") String page, @Parameter("props") JsonObject propsJson, @Parameter("value") int value) {
        mStats.onEventValue(eventId, page, json2Map(propsJson), value);
    }

    @HandlerMethod
    public final void onPageStart(@Parameter("page") String page) {
        mStats.onPageStart(page);
    }

    @HandlerMethod
    public final void onPageStop(@Parameter("page") String page) {
        mStats.onPageStop(page);
    }

    private HashMap<String, String> json2Map(JsonObject jsonElement) {
        // A missing props object yields null, which is passed to Stats as null rather than as an
        // empty map.
        if (jsonElement == null) return null;
        HashMap<String, String> props = new HashMap<>();
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : jsonElement.entrySet()) {
            // String.valueOf uses each value's JSON text, so string values keep their quote marks.
            // For {"k":"v","n":1}, k maps to "v" with the quotes included, and n maps to 1.
            props.put(stringJsonElementEntry.getKey(), String.valueOf(stringJsonElementEntry.getValue()));
        }
        return props;
    }


    /**
     * Implemented by the host app and passed to the constructor. Each method receives the page's
     * values as sent, apart from the flattened props map.
     */
    public interface Stats {
        void onEvent(String eventId, String page, Map<String, String> props);
        void onEventValue(String eventId, String page, Map<String, String> props, int value);
        void onEventRealtime(String eventId, String page, Map<String, String> props);

        void onPageStart(String pageName);

        void onPageStop(String pageName);
    }
}
