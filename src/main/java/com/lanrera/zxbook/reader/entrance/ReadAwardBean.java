/*
 * Holds the reading-reward campaign progress returned by ReadAwardApi and answers questions about
 * today's reward steps. taskTodayInfo lists the steps in readScoreExts, each with the reading time
 * it needs. todayExecTimes counts the steps already paid, so it is also the index of the next
 * step. The config string is a JSON object whose success and fail entries are parsed by
 * parseConfig or parseConfig2 into awardItem and shopItem, which open a web page through the
 * router.
 */
package com.lanrera.zxbook.reader.entrance;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.common.router.Router;

import java.lang.reflect.Type;
import java.util.Map;

public class ReadAwardBean {
    /**
     * Returned by getNextAwardMinutes when no step remains or there is no task data; callers
     * compare against it.
     */
    public static final int NONE_AWARD = -1;

    DailyAwardConfig taskTodayInfo;
    String config;
    public Item awardItem;
    public Item shopItem;
    public String taskName;

    public Item getAwardItem() {
        return awardItem;
    }

    public void setAwardItem(Item awardItem) {
        this.awardItem = awardItem;
    }

    public void setShopItem(Item shopItem) {
        this.shopItem = shopItem;
    }

    public Item getShopItem() {
        return shopItem;
    }

    /**
     * Reads the entries as JsonElements and parses each one on its own, so a missing success or
     * fail entry leaves that item unchanged.
     */
    public void parseConfig2() {
        if (!TextUtils.isEmpty(config)) {
            Type type = new TypeToken<Map<String, JsonElement>>() {
            }.getType();
            Map<String, JsonElement> config = JsonUtil.fromJson(this.config, type);
            if (config == null) {
                return;
            }
            JsonElement success = config.get("success");
            if (success != null) {
                awardItem = JsonUtil.fromJson(success.toString(), Item.class);
            }
            JsonElement fail = config.get("fail");
            if (fail != null) {
                shopItem = JsonUtil.fromJson(fail.toString(), Item.class);
            }
        }
    }

    /**
     * Parses in one pass: a missing success or fail entry sets that item to null, while empty
     * config or a failed parse leaves both items untouched.
     */
    public void parseConfig() {
        if (!TextUtils.isEmpty(config)) {
            Config realConfig = JsonUtil.fromJson(config, Config.class);
            if (realConfig == null) {
                return;
            }
            awardItem = realConfig.success;
            shopItem = realConfig.fail;
        }

    }

    /**
     * With readTime values 10, 30, 60 and todayExecTimes 1 this returns 30; once todayExecTimes
     * reaches 3 every step is paid and it returns NONE_AWARD.
     */
    public int getNextAwardMinutes() {
        if (taskTodayInfo == null || taskTodayInfo.readScoreExts == null) {
            return NONE_AWARD;
        }
        int totalTimes = taskTodayInfo.readScoreExts.length;
        if (taskTodayInfo.todayExecTimes >= totalTimes) {
            //发完了
            return NONE_AWARD;
        }
        //剩余多久
        return taskTodayInfo.readScoreExts[taskTodayInfo.todayExecTimes].readTime;
    }

    /**
     * Gives the reading time of the last paid step: todayExecTimes 1 reads index 0, giving 10 in
     * the example above; a count of 0 or one past the array gives 0.
     */
    public int getShownAwardMinutes() {
        if (taskTodayInfo == null || taskTodayInfo.readScoreExts == null) {
            return 0;
        }
        int totalTimes = taskTodayInfo.readScoreExts.length;
        int todayExecTimes = taskTodayInfo.todayExecTimes - 1;
        if (todayExecTimes >= 0 && todayExecTimes < totalTimes) {
            return taskTodayInfo.readScoreExts[todayExecTimes].readTime;
        }
        return 0;
    }

    public boolean hasTask() {
        return taskTodayInfo != null && taskTodayInfo.readScoreExts != null && taskTodayInfo.readScoreExts
                .length > 0;
    }


    /**
     * Unlike getNextAwardMinutes, missing task data counts as not ended.
     */
    public boolean isEnd() {
        if (taskTodayInfo == null || taskTodayInfo.readScoreExts == null) {
            return false;
        }
        int totalTimes = taskTodayInfo.readScoreExts.length;
        return taskTodayInfo.todayExecTimes >= totalTimes;
    }

    private static class Config {
        Item success;
        Item fail;
    }

    public static class DailyAwardConfig {
        int campaignId;
        int taskId;
        String today;
        int todayScore;
        int todayConsumeScore;
        int todayConsumeTimes;
        int todayExecTimes;
        ReadScoreExt[] readScoreExts;
    }

    public static class ReadScoreExt {
        int readTime;
        int score;
        int money;
    }

    public static class Item {
        public String title;
        public String text;
        public String url;

        public void jump(Context context, String fromSource) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The source tag is added to the target URL itself; that URL then becomes the url
            // parameter of the router's /website page, with title added only when set.
            String jumpUrl = Uri.parse(url).buildUpon().appendQueryParameter("source", fromSource).build().toString();
            Uri.Builder uri = Router.buildUri("/website").appendQueryParameter("url", jumpUrl);
            if (!TextUtils.isEmpty(title)) {
                uri.appendQueryParameter("title", title);
            }
            Router.handleUri(context, uri.build());
        }
    }
}
