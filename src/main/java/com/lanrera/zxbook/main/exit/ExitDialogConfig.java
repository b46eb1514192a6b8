/*
 * Exit-window settings plus per-day display counters, with checks that decide whether the tip row
 * and the window may appear.
 */
package com.lanrera.zxbook.main.exit;

import android.util.Log;

import com.lanrera.android.utils.TimeUtil;

public class ExitDialogConfig {
    private static final String TAG = "ExitDialogConfig";

    public String ext;

    public boolean hasWindow;
    public String tipsStatus;
    public int limit;
    public long lastSaveTime = -1;

    public int windowType;

    private boolean todayHasShow;
    public int todayShowCount;


    public boolean hasShowTip() {
        return "0".equals(tipsStatus);
    }

    public void setTodayHasShow(boolean todayHasShow) {
        this.todayHasShow = todayHasShow;
    }

    public Boolean getTodayHasShow() {
        return todayHasShow;
    }

    public boolean hasShow() {
        boolean needUpdate = needUpdate();
        Log.d(TAG, "hasShow: needUpdate = " + needUpdate + " hasWindow=" + hasWindow + "  todayHasShow = " + todayHasShow + "  limit =" + limit + " todayShowCount=" + todayShowCount);
        // All four conditions must hold: for example, limit 3 allows the window at todayShowCount
        // 2 but not at 3.
        return !needUpdate && hasWindow && todayHasShow && limit > todayShowCount;
    }

    public boolean needUpdate() {
        // With the default lastSaveTime of -1, this is true whenever getToday returns zero or
        // more.
        return TimeUtil.getToday() > lastSaveTime;
    }

}
