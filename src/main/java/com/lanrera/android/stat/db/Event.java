/*
 * A single statistics record, built either fresh from an API call or from a stored database row.
 * The fresh constructor stamps the current time and the manager's current network type, and stores
 * the attribute map as JSON text. The row constructor takes every field as stored, including the
 * row id. TYPE_ constants label the kind of record; KEY_ constants are map keys that the manager
 * reserves for itself.
 */
package com.lanrera.android.stat.db;

import com.lanrera.android.stat.ZxStatManager;
import com.lanrera.android.stat.utils.JsonUtils;

import java.util.Map;

public class Event {
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_EVENT = "action";
    public static final String TYPE_EVENT_VALUE = "action_v";
    public static final String TYPE_PAGE_END = "end";
    public static final String TYPE_PAGE_START = "start";
    public static final String KEY_VALUE = "_v_";
    public static final String KEY_DESC = "_desc_";
    public String name;
    public String net;
    public long tm;
    public String type;
    String uxipStr;
    /**
     * Fresh events keep the default 0; only the row constructor sets a real id, which deletion by
     * id relies on.
     */
    long id;

    public Event(long id, String type, String name, long tm, String net, String uxipStr) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.tm = tm;
        this.net = net;
        this.uxipStr = uxipStr;
    }

    public Event(String name, String type, Map<String, String> map) {
        tm = System.currentTimeMillis();
        // Requires ZxStatManager.init() to have run, since getStatusManager() is only set there.
        net = ZxStatManager.getInstance().getStatusManager().networkType;
        this.name = name;
        this.type = type;
        uxipStr = JsonUtils.toJson(map);
    }
}
