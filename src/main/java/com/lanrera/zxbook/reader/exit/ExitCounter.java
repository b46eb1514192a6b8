/*
 * Keeps per-key display counts that survive restarts. The whole map is stored as one JSON string
 * in the "sp_counter" preferences under the storage key given to the constructor. It is loaded
 * once at construction and rewritten in full after each increment. Entries older than 90 days are
 * dropped while loading, so such a count restarts from zero. getCount creates a zero entry in
 * memory but does not write it; only increment persists.
 */
package com.lanrera.zxbook.reader.exit;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.TimeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ExitCounter {
    /**
     * Maps each count key to its entry; the storage key held in key is unrelated to these count
     * keys.
     */
    Map<String, CounterEntry> counters;
    String key;
    Context context;

    public ExitCounter(Context context, String key) {
        this.key = key;
        this.context = context;
        loadCounters(key);
    }

    private void loadCounters(String key) {
        String json = context.getSharedPreferences("sp_counter", Context.MODE_PRIVATE).getString(key, "");
        Map<String, CounterEntry> counters = JsonUtil.fromJson(json, new TypeToken<HashMap<String, CounterEntry>>() {
        }.getType());
        // Parsing can yield null; an empty map is used then, so later lookups never meet a null
        // map.
        if (counters == null) {
            counters = new HashMap<>();
        }
        removeExpired(counters);
        this.counters = counters;
    }

    private void removeExpired(Map<String, CounterEntry> counters) {
        Iterator<Map.Entry<String, CounterEntry>> iterator = counters.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CounterEntry> next = iterator.next();
            CounterEntry entry = next.getValue();
            // Example: an entry created 91 days before loading falls outside the 90-day window and
            // is removed, so its next getCount returns 0.
            if (entry.isExpired()) {
                iterator.remove();
            }
        }
    }

    private void saveCounters() {
        context.getSharedPreferences("sp_counter", Context.MODE_PRIVATE)
                .edit()
                .putString(key, JsonUtil.toJson(counters))
                .apply();
    }

    public int getCount(String key) {
        CounterEntry entry = getOrCreateEntry(key);
        return entry.count;
    }

    public int increment(String key) {
        CounterEntry entry = getOrCreateEntry(key);
        entry.count++;
        saveCounters();
        return entry.count;
    }

    /**
     * New entries take the current time as their timestamp, and increment never refreshes it, so
     * the 90-day age runs from first use, not last use.
     */
    private CounterEntry getOrCreateEntry(String key) {
        CounterEntry entry = counters.get(key);
        if (entry == null) {
            entry = new CounterEntry();
            counters.put(key, entry);
        }
        return entry;
    }

    private static class CounterEntry {
        /** 过期的不使用 */
        @SerializedName("t")
        public long timestamp = TimeUtil.getCurrentTime();
        @SerializedName("v")
        public int count;

        public boolean isExpired() {
            return timestamp < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(90);
        }
    }
}
