/*
 * Counts how often recommend dialogs were shown, per day and in total, and stores the counts as
 * JSON in a private SharedPreferences file. A lazily created singleton loads two records at
 * construction: per-group counts, which all reset together when the day changes, and per-type
 * counts, each with its own daily and total number. recordShown bumps both records and saves each
 * at once. The get methods read the in-memory maps, resetting stale daily values first. A day
 * change is detected by comparing a stored value with TimeUtil.getToday().
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.DateUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.TimeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RecommendDialogHistoryStorage {

    private static final String TAG = "RecommendDialogHistoryStorage";
    private static final String KEY_GROUP_DATA = "dialog_group_data";
    private static final String KEY_TYPE_DATA = "dialog_type_data";

    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile RecommendDialogHistoryStorage instance;

    private SharedPreferences preferences;

    private DialogTypeData typeData;
    private DialogGroupData groupData;
    /**
     * Guards load so the maps are read from preferences once per instance. load is called only
     * from the constructor.
     */
    private boolean initialized = false;

    private RecommendDialogHistoryStorage() {
        preferences = AppUtils.getContext().getSharedPreferences("recommmend_dialog", Context.MODE_PRIVATE);
        load();
    }

    static RecommendDialogHistoryStorage getInstance() {
        if (instance == null) {
            synchronized (RecommendDialogHistoryStorage.class) {
                if (instance == null) {
                    instance = new RecommendDialogHistoryStorage();
                }
            }
        }
        return instance;
    }

    private static long getToday() {
        return TimeUtil.getToday();
    }

    private void load() {
        if (!initialized) {
            initialized = true;
            groupData = DialogGroupData.loadFromSp(preferences);
            typeData = DialogTypeData.load(preferences);
        }
    }

    void recordShown(String group, String type) {
        // Null or empty keys are skipped, so a dialog with only a group or only a type updates
        // just that record.
        if (!TextUtils.isEmpty(group)) {
            groupData.plusCount(preferences, group);
        }
        if (!TextUtils.isEmpty(type)) {
            typeData.increment(preferences, type);
        }
    }

    int getGroupCount(String group) {
        // A day change clears the in-memory map before the read, so a group shown five times
        // yesterday reports 0 today. The cleared map is written back only on the next plusCount.
        groupData.checkExpire();
        Integer ret = groupData.groupCountMap.get(group);
        return ret != null ? ret : 0;
    }

    int getTypeDailyCount(String type) {
        DialogTypeCount count = typeData.typeCounts.get(type);
        if (count != null) {
            // Resets the daily count if its stored day is not today, so the value returned always
            // belongs to today.
            count.checkExpire(type);
            return count.getDailyCount();
        } else {
            return 0;
        }
    }

    /**
     * Total counts are never reset by day. They disappear only when save prunes the whole entry.
     */
    int getTypeTotalCount(String type) {
        DialogTypeCount count = typeData.typeCounts.get(type);
        if (count != null) {
            return count.getTotalCount();
        } else {
            return 0;
        }
    }


    static class DialogTypeData {
        Map<String, DialogTypeCount> typeCounts;

        static DialogTypeData load(SharedPreferences preferences) {
            String json = preferences.getString(KEY_TYPE_DATA, "");
            DialogTypeData typeData = new DialogTypeData();
            typeData.typeCounts = JsonUtil.fromJson(json, new TypeToken<HashMap<String, DialogTypeCount>>() {
            }.getType());
            // If JsonUtil returns null, an empty map is used instead, so typeCounts is never null
            // after load.
            if (typeData.typeCounts == null) {
                typeData.typeCounts = new HashMap<>();
            }
            return typeData;
        }

        void save(SharedPreferences preferences) {
            //过滤出要删除的key
            Iterator<Map.Entry<String, DialogTypeCount>> iterator = typeCounts.entrySet().iterator();
            // Entries are removed through the iterator so they can be dropped while walking the
            // map. Pruning happens only inside save, which runs after each increment.
            while (iterator.hasNext()){
                Map.Entry<String, DialogTypeCount> next = iterator.next();
                if(next.getValue().shouldRemove(next.getKey())){
                    iterator.remove();
                }
            }
            String json = JsonUtil.toJson(typeCounts);
            Logger.d(TAG, "DialogTypeData save:" + json);
            // apply writes in the background, so reads in this process rely on the in-memory map.
            preferences.edit().putString(KEY_TYPE_DATA, json).apply();
        }

        void increment(SharedPreferences preferences, String type) {
            DialogTypeCount count = typeCounts.get(type);
            if (count == null) {
                count = new DialogTypeCount();
                typeCounts.put(type, count);
            }
            count.plusCount(type);
            save(preferences);
        }
    }

    static class DialogTypeCount {
        //生成时间，超过90天且当天未曝光则移除
        long createTime;
        /**
         * The getToday() value that dailyCount belongs to.
         */
        long dailyTime;
        int dailyCount;
        int totalCount;

        {
            // Runs on every construction, so a new counter starts with the current creation time
            // and today's day value.
            createTime = System.currentTimeMillis();
            dailyTime = getToday();
        }

        boolean shouldRemove(String key) {
            // Example: a counter created 100 days ago and last shown yesterday is removed. The
            // same counter is kept if it was shown today, and any counter created within the last
            // 90 days is kept.
            boolean outTime = createTime < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(90);
            boolean isDailyToday = dailyTime == RecommendDialogHistoryStorage.getToday();
            //未过期 或者当天曝光过
            if (!outTime || isDailyToday) {
                return false;
            } else {
                Logger.d(TAG, "DialogTypeCount expire, remove history key=" + key
                        + ",createTime:" + DateUtils.stampToDate(createTime, "yyyy-MM-dd"));
                return true;
            }
        }

        void plusCount(String key) {
            // The reset must come first, or yesterday's count would carry into today. For example,
            // 3 yesterday becomes 1 after today's first show.
            checkExpire(key);
            dailyCount++;
            totalCount++;
        }

        void checkExpire(String key) {
            if (dailyTime != getToday()) {
                Logger.d(TAG, "DialogTypeCount expire: key=" + key + ",old=" + DateUtils.stampToDate(dailyTime, "yyyy-MM-dd"));
                Logger.i(TAG, "Reset dailyCount:value=" + dailyCount);
                dailyTime = getToday();
                dailyCount = 0;
            }
        }

        int getDailyCount() {
            return dailyCount;
        }

        int getTotalCount() {
            return totalCount;
        }
    }


    static class DialogGroupData {
        long dailyTime;
        Map<String, Integer> groupCountMap;

        {
            // Defaults for a record that could not be loaded from preferences.
            dailyTime = getToday();
            groupCountMap = new HashMap<>();
        }

        void checkExpire() {
            if (dailyTime != getToday()) {
                Logger.d(TAG, "DialogGroupData expire: old=" + DateUtils.stampToDate(dailyTime, "yyyy-MM-dd"));
                dailyTime = getToday();
                groupCountMap.clear();
            }
        }

        static DialogGroupData loadFromSp(SharedPreferences preferences) {
            String json = preferences.getString(KEY_GROUP_DATA, "");
            DialogGroupData data = JsonUtil.fromJson(json, new TypeToken<DialogGroupData>() {
            }.getType());
            // If JsonUtil returns null, this falls back to an empty record dated today.
            return data == null ? new DialogGroupData() : data;
        }

        void saveToSp(SharedPreferences preferences) {
            // The whole object is serialized, including dailyTime, so the stored day travels with
            // the counts and is checked again after the next load.
            String json = JsonUtil.toJson(this);
            Logger.d(TAG, "DialogGroupData save:" + json);
            preferences.edit().putString(KEY_GROUP_DATA, json).apply();
        }

        void plusCount(SharedPreferences preferences, String group) {
            checkExpire();
            Integer count = groupCountMap.get(group);
            if (count == null) {
                count = 0;
            }
            // Example: a missing entry becomes 0 + 1 = 1 and an entry of 2 becomes 3; the record
            // is then saved at once.
            groupCountMap.put(group, count + 1);
            saveToSp(preferences);
        }
    }
}
