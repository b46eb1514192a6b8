/*
 * Throttles how often an automatic upgrade result is passed on per calendar day. It persists a day
 * number, a daily count and the last upgrade id in the private "update_checker" SharedPreferences.
 * shouldShowUpgrade counts automatic checks and returns true once the day's count reaches the
 * info's popTimes. updateShowRecord, used for manual checks, resets the day's state only when the
 * day has changed. All writes use apply(), so they are asynchronous.
 */
package com.lanrera.android.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.logger.Logger;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class DialogCountHelper {

    SharedPreferences prefs;

    public DialogCountHelper(Context context) {
        this.prefs = context.getSharedPreferences("update_checker", Context.MODE_PRIVATE);
    }

    private long getLastShowDay() {
        return prefs.getLong("LAST_SHOW_DAY", 0);
    }

    private long getLastCheckDay() {
        return prefs.getLong("LAST_CHECK_DAY", 0);
    }

    private String getLastShowId() {
        return prefs.getString("LAST_SHOW_ID", "");
    }

    private void setLastShowId(String id) {
        prefs.edit().putString("LAST_SHOW_ID", id).apply();
    }

    private int getLastShowTimes() {
        return prefs.getInt("LAST_SHOW_TIMES", 0);
    }

    private void incrementShowTimes() {
        int times = getLastShowTimes();
        times += 1;
        prefs.edit().putInt("LAST_SHOW_TIMES", times).apply();
    }

    private void resetShowTimesToOne() {
        prefs.edit().putInt("LAST_SHOW_TIMES", 1).apply();
    }

    private void resetShowTimes() {
        prefs.edit().putInt("LAST_SHOW_TIMES", 0).apply();
    }

    /**
     * Converts the current time to a local day index: adding the raw time-zone offset before
     * dividing by 86,400,000 ms makes the index change at local midnight, ignoring daylight
     * saving. For example, at UTC+8, 20:00 UTC already counts as the next local day.
     */
    public long getToday() {
        long date = System.currentTimeMillis();
        date += TimeZone.getDefault().getRawOffset();
        return date / TimeUnit.DAYS.toMillis(1);
    }

    public void recordShowDay() {
        prefs.edit().putLong("LAST_SHOW_DAY", getToday()).apply();
    }

    /**
     * Returns true to suppress. With popTimes 2, the first call of a day sets the count to 1 and
     * returns false, the second raises it to 2 and returns false, and the third returns true. At
     * least one result passes each day, even when popTimes is 0.
     */
    boolean shouldShowUpgrade(ZxUpgradeInfo upgradeInfo) {
        Logger.d("DialogCountHelper", "checkCount: " + upgradeInfo);

        if (upgradeInfo == ZxUpgradeInfo.EMPTY) {
            Logger.i("DialogCountHelper", "checkCount: empty upgrade info");
            return false;
        }

        final int lastTimes = getLastShowTimes();
        final long lastShowDay = getLastShowDay();
        final long today = getToday();

        if (lastShowDay != today) {
            resetShowTimesToOne();
            recordShowDay();
            return false;
        }

        if (lastTimes >= upgradeInfo.popTimes) {
            Logger.d("DialogCountHelper", "checkCount: has shown times: " + lastTimes);
            return true;
        }

        // should show
        incrementShowTimes();

        return false;
    }

    public void updateShowRecord(ZxUpgradeInfo upgradeInfo) {
        if (upgradeInfo == ZxUpgradeInfo.EMPTY) {
            Logger.i("DialogCountHelper", "checkCount: empty upgrade info");
            return;
        }

        final long today = getToday();
        final long lastShowDay = getLastShowDay();
        if (lastShowDay != today){
            recordShowDay();
            resetShowTimes();
            setLastShowId(upgradeInfo.id);
        }
    }

    public void dumpState() {
        Logger.d("DialogCountHelper", "dump: lastCheck: " + getLastCheckDay()
                + ", lastShow: " + getLastShowDay()
                + ", lastId: " + getLastShowId()
                + ", lastTimes: " + getLastShowTimes());
    }
}
