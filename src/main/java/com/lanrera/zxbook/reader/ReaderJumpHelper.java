/*
 * Decides when to offer a jump to an external reader app and builds the URIs for it. It also
 * counts what was shown and reports stat events. Most offer checks need an SDK build, and each
 * needs the clock to fall strictly inside a configured window and the current city to pass
 * isCityOk. Some checks also compare a counter in shared preferences with a configured limit.
 * Callers check with isNeed* or can*, call the matching mark*Shown after display, and call
 * getJumpUri* on click, which records the click. The chapter offer uses a chapter counter and a
 * show count that resets daily. The bill offer and the free-read dialog each use a plain show
 * counter.
 */
package com.lanrera.zxbook.reader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.utils.StringHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReaderJumpHelper {

    private static final String TAG = "ReaderJumpHelper";

    /**
     * Both window bounds are exclusive: with begin 100 and end 200, 150 passes while 100 and 200
     * fail.
     */
    public static boolean isNeedJump() {
        if (BuildFlags.isSdkBuild) {
            long currentTime = ElapsedTimeUtil.getElapsedTime();
            Logger.d(TAG, String.format(Locale.CHINA, "currentTime : %d, beginTime : %d, endTime : %d", currentTime, Config.CLIENT_WAKE_APP_TIME_RANG_BEGIN.getLongValue(), Config.CLIENT_WAKE_APP_TIME_RANG_END.getLongValue()));
            if (currentTime > Config.CLIENT_WAKE_APP_TIME_RANG_BEGIN.getLongValue() && currentTime < Config.CLIENT_WAKE_APP_TIME_RANG_END.getLongValue() && isCityOk()) {
                Logger.d(TAG, "isNeedJump currentTime : " + currentTime + " city : " + StringHolder.getText());
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as isNeedJump, but with the homepage window keys.
     */
    public static boolean isNeedHomePageJump() {
        if (BuildFlags.isSdkBuild) {
            long currentTime = ElapsedTimeUtil.getElapsedTime();
            Logger.d(TAG, String.format(Locale.CHINA, "currentTime : %d, beginTime : %d, endTime : %d", currentTime, Config.CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_BEGIN.getLongValue(), Config.CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_END.getLongValue()));
            if (currentTime > Config.CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_BEGIN.getLongValue() && currentTime < Config.CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_END.getLongValue() && isCityOk()) {
                Logger.d(TAG, "isNeedJump currentTime : " + currentTime + " city : " + StringHolder.getText());
                return true;
            }
        }
        return false;
    }

    public static int getHomePageWaitTimes() {
        return Config.CLIENT_HOMEPAGE_WAKE_APP_WAIT_TIMES.getIntValue();
    }

    /**
     * Returns true only when the city and the blacklist are both non-empty and the city matches no
     * entry. An empty value on either side returns false. The list is split on commas without
     * trimming, so with "A, B" the entry is " B" and city "B" passes.
     */
    private static boolean isCityOk() {
        String city = StringHolder.getText();
        String blackListValue = Config.CLIENT_WAKE_APP_CITY_BLACKLIST.getValue();
        Logger.d(TAG, "isCityOk city : " + city + " blackListValue : " + blackListValue);
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(blackListValue)) {
            String[] blackCites = blackListValue.split(",");
            for (String blackCity : blackCites) {
                if (city.equals(blackCity)) {
                    return false;
                }
            }
            Logger.d(TAG, "isCityOk return true");
            return true;
        }
        return false;
    }

    //账单页面控制逻辑
    public static boolean isNeedShowBillJump() {
        // Checks only build, window and city. The show limit is checked separately by
        // canShowBillJump.
        if (BuildFlags.isSdkBuild) {
            long currentTime = ElapsedTimeUtil.getElapsedTime();
            Logger.d(TAG, String.format(Locale.CHINA, "isNeedShowBillJump currentTime : %d, beginTime : %d, endTime : %d", currentTime, Config.CLIENT_BILL_WAKE_APP_TIME_RANG_BEGIN.getLongValue(), Config.CLIENT_BILL_WAKE_APP_TIME_RANG_END.getLongValue()));
            if (currentTime > Config.CLIENT_BILL_WAKE_APP_TIME_RANG_BEGIN.getLongValue() && currentTime < Config.CLIENT_BILL_WAKE_APP_TIME_RANG_END.getLongValue() && isCityOk()) {
                Logger.d(TAG, "isNeedShowBillJump currentTime : " + currentTime + " city : " + StringHolder.getText() + " return true");
                return true;
            }
        }
        return false;
    }

    /**
     * With a limit of 3, stored counts 0, 1 and 2 allow the jump and 3 does not. Unlike the
     * chapter counter, this count never resets by time.
     */
    public static boolean canShowBillJump() {
        return SharedPrefsUtil.getInt("clientBillWakeAppShowTimes", 0) < Config.CLIENT_BILL_WAKE_APP_SHOW_TIMES.getIntValue();
    }

    /**
     * Outside SDK builds the counter is never incremented.
     */
    public static void increaseReadChapterCount() {
        if (BuildFlags.isSdkBuild) {
            SharedPrefsUtil.putInt2("clientReadWakeAppChapters", SharedPrefsUtil.getInt("clientReadWakeAppChapters", 0) + 1);
        }
    }

    /**
     * Resetting the chapter counter after counting the show means the reader must again pass the
     * chapter threshold before the next offer. Unlike the counter updates, this runs in any build.
     */
    public static void markReadJumpShown() {
        increaseReadChapterShowTimes();
        SharedPrefsUtil.putInt2("clientReadWakeAppChapters", 0);
        reportShowJump("sdk");
    }

    /**
     * Reads the show count stored as "saveTime-times", defaulting to "0-0". If more than a day has
     * passed since saveTime, it writes back "currentTime-0" and returns 0. For example, "1000-2"
     * read at 1000 + DAY_IN_MILLIS returns 2, and read one millisecond later resets to 0. A read
     * can therefore change stored state.
     */
    private static int getReadChapterShowTimes() {
        String showInfo = SharedPrefsUtil.getString("clientReadWakeAppShowTimes");
        if (showInfo == null) {
            showInfo = "0-0";
        }
        String[] showInfos = showInfo.split("-");
        long saveTime = Long.valueOf(showInfos[0]);
        int times = Integer.valueOf(showInfos[1]);
        long currentTime = ElapsedTimeUtil.getElapsedTime();
        if (currentTime - saveTime > DateUtils.DAY_IN_MILLIS) {//超过一天，重新计数
            saveReadChapterShowTimes(currentTime, 0);
            times = 0;
        }
        return times;
    }

    private static void saveReadChapterShowTimes(long saveTime, int showTimes) {
        Logger.d(TAG, "saveReadChapterShowTimes saveTime : " + saveTime + " showTimes : " + showTimes);
        SharedPrefsUtil.putString2("clientReadWakeAppShowTimes", saveTime + "-" + showTimes);
    }

    /**
     * Keeps the stored timestamp and adds one to the count, so only getReadChapterShowTimes
     * restarts the one-day window.
     */
    private static void increaseReadChapterShowTimes() {
        String showInfo = SharedPrefsUtil.getString("clientReadWakeAppShowTimes");
        if (showInfo == null) {
            showInfo = "0-0";
        }
        String[] showInfos = showInfo.split("-");
        saveReadChapterShowTimes(Long.valueOf(showInfos[0]), Integer.valueOf(showInfos[1]) + 1);
    }

    public static void resetReadChapterCount() {
        if (BuildFlags.isSdkBuild) {
            SharedPrefsUtil.putInt2("clientReadWakeAppChapters", 0);
        }
    }

    //判断是否可以阅读剩余章节后展示提醒
    public static boolean isNeedShowChapterJump() {
        // Needs all of the following: a show count below the limit, a chapter count strictly above
        // the threshold, a time inside the read window, and a passing city check. With a threshold
        // of 5, the sixth chapter is the first that qualifies.
        if (BuildFlags.isSdkBuild) {
            long currentTime = ElapsedTimeUtil.getElapsedTime();

            int hasRead = SharedPrefsUtil.getInt("clientReadWakeAppChapters", 0);
            int mustRead = Config.CLIENT_READ_WAKE_APP_CHAPTERS.getIntValue();
            int canShowTimes = Config.CLIENT_READ_WAKE_APP_SHOW_TIMES.getIntValue();
            // Can reset the stored daily count as a side effect.
            int hasShowTimes = getReadChapterShowTimes();
            Logger.d(TAG, String.format(Locale.CHINA, "isNeedShowChapterJump currentTime : %d, beginTime : %d, endTime : %d, " +
                            "hasRead = %d, mustRead = %d, canShow = %d, hasShow = %d", currentTime, Config.CLIENT_BILL_WAKE_APP_TIME_RANG_BEGIN.getLongValue(),
                    Config.CLIENT_BILL_WAKE_APP_TIME_RANG_END.getLongValue(), hasRead, mustRead, canShowTimes, hasShowTimes));

            if (hasShowTimes < canShowTimes && hasRead > mustRead && currentTime > Config.CLIENT_READ_WAKE_APP_TIME_RANG_BEGIN.getLongValue() && currentTime < Config.CLIENT_READ_WAKE_APP_TIME_RANG_END.getLongValue() && isCityOk()) {
                Logger.d(TAG, "isNeedShowChapterJump currentTime : " + currentTime + " city : " + StringHolder.getText() + " return true");
                return true;
            }
        }
        return false;
    }

    /**
     * Inverted build test: only non-SDK builds can show this dialog, and only while its stored
     * show count is below the configured limit.
     */
    public static boolean isNeedShowFreeReadDialog() {
        if (!BuildFlags.isSdkBuild) {
            int hasShowFreeDialog = SharedPrefsUtil.getInt("clientBillWakeAppDialogShowTimes", 0);
            int canShowDialog = Config.CLIENT_BILL_WAKE_APP_DIALOG_SHOW_TIMES.getIntValue();
            Logger.d(TAG, "isNeedShowFreeReadDialog hasShow : " + hasShowFreeDialog + " canShow : " + canShowDialog);
            return hasShowFreeDialog < canShowDialog;
        }
        return false;
    }


    /**
     * Builds a router URI for the external reader's "/reader" path. It carries the book position
     * and type "sdk", and reports a click event as a side effect, so call it only on a real click.
     */
    public static Uri getJumpUri(long bookId, long chapterId, int paragraphIndex, int elementIndex, int charIndex, int from) {
        String pkg = "com.meizu.media.ebook";

        Uri uri = Router.buildUri("/reader", pkg)
            .appendQueryParameter("source", String.valueOf(from))
            .appendQueryParameter("type", "sdk")
            .appendQueryParameter("bookId", String.valueOf(bookId))
            .appendQueryParameter("chapterId", String.valueOf(chapterId))
            .appendQueryParameter("paraIdx", String.valueOf(paragraphIndex))
            .appendQueryParameter("elementIndex", String.valueOf(elementIndex))
            .appendQueryParameter("charIndex", String.valueOf(charIndex))
            .build();
        Logger.d(TAG, "getJumpUri : " + uri);
        reportJumpClick(from, "sdk");
        return uri;
    }

    /**
     * Same as getJumpUri but with type "sdk_bill_free_read" for both the URI and the click event.
     */
    public static Uri getJumpUriFromBill(long bookId, long chapterId, int paragraphIndex, int elementIndex, int charIndex, int from) {
        String pkg = "com.meizu.media.ebook";

        Uri uri = Router.buildUri("/reader", pkg)
            .appendQueryParameter("source", String.valueOf(from))
            .appendQueryParameter("type", "sdk_bill_free_read")
            .appendQueryParameter("bookId", String.valueOf(bookId))
            .appendQueryParameter("chapterId", String.valueOf(chapterId))
            .appendQueryParameter("paraIdx", String.valueOf(paragraphIndex))
            .appendQueryParameter("elementIndex", String.valueOf(elementIndex))
            .appendQueryParameter("charIndex", String.valueOf(charIndex))
            .build();
        Logger.d(TAG, "getJumpUriFromBill : " + uri);
        reportJumpClick(from, "sdk_bill_free_read");
        return uri;
    }

    /**
     * The target path comes from configuration instead of a fixed path. The click event carries
     * only a type, with no source.
     */
    public static Uri getJumpUriFromHomePage() {

        Uri uri = Router.buildUri(Config.CLIENT_HOMEPAGE_WAKE_APP_TARGET_URI.getValue(), "com.meizu.media.ebook").build();
        Logger.d(TAG, "getJumpUriFromHomePage : " + uri);
        Map<String, String> map = new HashMap<>();
        map.put("type", "sdk_home_page_jump");
        StatsUtils.dispatchEvent("click_sdk_jump", "", map);
        return uri;
    }

    private static void reportJumpClick(int from, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("source", String.valueOf(from));
        map.put("type", type);
        StatsUtils.dispatchEvent("click_sdk_jump", "", map);
    }

    /**
     * Counts the bill jump as shown; canShowBillJump compares this count with its limit.
     */
    public static void markBillJumpShown() {
        SharedPrefsUtil.putInt2("clientBillWakeAppShowTimes", SharedPrefsUtil.getInt("clientBillWakeAppShowTimes", 0) + 1);
        reportShowJump("sdk_bill_free_read");
    }

    private static void reportShowJump(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        StatsUtils.dispatchEvent("sdk_show_jump", "", map);
    }

    /**
     * Feeds the count that isNeedShowFreeReadDialog compares with its limit.
     */
    public static void markBillDialogShown() {
        SharedPrefsUtil.putInt2("clientBillWakeAppDialogShowTimes", SharedPrefsUtil.getInt("clientBillWakeAppDialogShowTimes", 0) + 1);
        reportShowFreeReadWelfare();
    }

    private static void reportShowFreeReadWelfare() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "appShowFreeReadWelfare");
        StatsUtils.dispatchEvent("app_show_free_read_welfare", "", map);
    }

    public static void reportClickFreeReadWelfare() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "appClickFreeReadWelfare");
        StatsUtils.dispatchEvent("app_click_free_read_welfare", "", map);
    }

    /**
     * Returns true after opening the store page and reporting it when the target package is
     * missing. Returns false, doing nothing, when it is installed.
     */
    public static boolean goToMarketIfNotInstalled(Context context) {
        String pkg = "com.meizu.media.ebook";
        if (!PackageUtil.checkInstall(context, pkg)) {
            goToMarket(context, pkg);
            reportGoToMarket();
            return true;
        }
        return false;
    }

    private static void reportGoToMarket() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "sdkGoToMarket");
        StatsUtils.dispatchEvent("sdk_click_go_to_market", "", map);
    }

    /**
     * The intent is restricted to one store package and needs FLAG_ACTIVITY_NEW_TASK because the
     * context may not be an Activity. Only ActivityNotFoundException is caught and answered with a
     * toast.
     */
    private static void goToMarket(Context context, String packageName) {
        try {
            Logger.e(TAG, "goToMarket");
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.meizu.mstore");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "goToMarket error : " + e);
            ToastUtil.showShort("无法跳转应用商店");
        }
    }

}
