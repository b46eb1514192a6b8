/*
 * Resolves the app's distribution channel and keeps it both in memory and in the app_channel
 * SharedPreferences file. getAppChannel tries, in order, the in-memory value, the stored value,
 * the channel Walle reads from the APK, and then the default from setDefaultChannel. init can
 * override this with a channel file from the system image when its content is in the special list.
 * updateFromServer overwrites the stored channel unless that is samsungnz. getFirstAppChannel
 * stores the channel it first sees under a separate key.
 */
package com.lanrera.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.lanrera.android.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChannelUtil {
    private static final String TAG = "ChannelUtil";

    private static final String SYSTEM_CHANNEL_FILE = "/etc/zx_channel.txt";

    private static final String CHANNEL_HUAWEI = "huawei";
    private static final String CHANNEL_JINLI = "jinli";
    private static final String CHANNEL_MEIZU = "meizu";
    private static final String CHANNEL_MEIZU_CTA = "meizu1";
    private static final String CHANNEL_MEIZU_ZG = "meizuzg";
    private static final String CHANNEL_YYB = "yyb";
    private static final String CHANNEL_YYBTG = "yybtg";
    private static final String CHANNEL_ZHONGXING = "zhongxing";
    private static final String CHANNEL_SAMSUNGNZ = "samsungnz";

    private final static String PREFERENCES_NAME = "app_channel";

    /**
     * app当前使用的渠道号
     */
    private final static String KEY_APP_CHANNEL = "app_channel";

    /**
     * app第一次激活的渠道号
     */
    private final static String KEY_FIRST_CHANNEL = "first_app_channel";

    /**
     * Channels that a system channel file is allowed to impose. init adds samsungnz, and repeated
     * init calls only add duplicates, which leave contains results unchanged.
     */
    private static List<String> mSpecialList = new ArrayList<>();

    private static void addSpecialChannel(String channel) {
        mSpecialList.add(channel);
    }

    /**
     * A null list yields false; otherwise the current channel must equal one entry exactly.
     */
    public static boolean amongChannels(List<String> channels) {
        String appChannel = getAppChannel(AppUtils.getContext());
        return channels != null && channels.contains(appChannel);
    }

    public static boolean belongChannel(String channel) {
        return TextUtils.equals(channel, getAppChannel(AppUtils.getContext()));
    }

    private static String sChannel;

    public synchronized static String getAppChannel(Context context) {
        // An empty stored string counts as absent and falls through to Walle. If Walle returns
        // null and no default was set, sChannel stays null and the whole lookup repeats on the
        // next call.
        if (null == sChannel) {
            String spChannel = getChannelFromSP(context);
            if (!TextUtils.isEmpty(spChannel)) {
                sChannel = spChannel;
            } else {
                String swChannel = WalleChannelReader.getChannel(context);
                sChannel = swChannel == null ? sDefaultChannel : swChannel;
            }
        }
        return sChannel;
    }

    private static String getChannelFromSP(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_APP_CHANNEL, null);
    }

    private static String sFirstChannel;

    /**
     * 获取第一次启动app的channel
     */
    public synchronized static String getFirstAppChannel(Context context) {
        // 首先获取内存缓存
        if (null == sFirstChannel) {
            // When nothing is stored yet, the current channel is saved as the first one and is
            // kept after that. For example, if this first runs while the channel is yyb and
            // updateFromServer later sets huawei, it still returns yyb.
            String spChannel = getFirstChannelFromSP(context);
            if (TextUtils.isEmpty(spChannel)) {
                spChannel = getAppChannel(context);
                saveFirstChannelToSP(context, spChannel);
            }
            sFirstChannel = spChannel;
        }
        return sFirstChannel;
    }

    private static String getFirstChannelFromSP(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_FIRST_CHANNEL, null);
    }

    /**
     * Registers samsungnz before reading the file, because readSystemChannel accepts only contents
     * found in the special list.
     */
    public static void init(Context context, InitListener listener) {
        addSpecialChannel(CHANNEL_SAMSUNGNZ);
        readSystemChannel(context, listener);
    }

    public static boolean isHuawei() {
        return TextUtils.equals(CHANNEL_HUAWEI, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isJinLi() {
        return TextUtils.equals(CHANNEL_JINLI, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isMeizu() {
        String appChannel = getAppChannel(AppUtils.getContext());
        return TextUtils.equals(CHANNEL_MEIZU, appChannel) || TextUtils.equals(CHANNEL_MEIZU_CTA, appChannel);
    }

    public static boolean isMeizuZg() {
        return TextUtils.equals(CHANNEL_MEIZU_ZG, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isSamsungnz() {
        return TextUtils.equals(CHANNEL_SAMSUNGNZ, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isYingYongBao() {
        return TextUtils.equals(CHANNEL_YYB, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isYingYongBaoTeGong() {
        return TextUtils.equals(CHANNEL_YYBTG, getAppChannel(AppUtils.getContext()));
    }

    public static boolean isZhongXing() {
        return TextUtils.equals(CHANNEL_ZHONGXING, getAppChannel(AppUtils.getContext()));
    }

    public static void readSystemChannel(final Context context, final InitListener listener) {
        // A stored channel skips the file read, and the listener is then called synchronously on
        // the caller's thread; otherwise it is called later on the main thread.
        String cache = getChannelFromSP(context);
        if (!TextUtils.isEmpty(cache)) {
            listener.onInitFinish(cache);
            return;
        }
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                File root = Environment.getRootDirectory();
                // File joins the two paths, so the file sought is etc/zx_channel.txt under
                // Environment.getRootDirectory(). A missing file throws, which ends in
                // onInitFinish(null).
                File file = new File(root.getPath(), SYSTEM_CHANNEL_FILE);
                if (!file.exists()) {
                    throw new Exception("zx_channel.txt not exit");
                }
                String content = FileUtil.readFileContent(file.getPath());
                Logger.d(TAG, "reader systemChannel : " + content);
                // Only an exact match takes effect. It replaces both in-memory channels and the
                // stored current channel, but not the stored first channel. Any other content
                // reaches the listener as an empty string.
                if (mSpecialList.contains(content)) {
                    sFirstChannel = content;
                    sChannel = content;
                    saveChannelToSP(context, content);
                    return content;
                }
                return "";
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String channel) throws Exception {
                        listener.onInitFinish(channel);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d(TAG, "readSystemChannel exception : " + throwable);
                        listener.onInitFinish(null);
                    }
                }).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String channel) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    private static void saveChannelToSP(Context context, String channel) {
        context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit().putString(KEY_APP_CHANNEL,
                channel).apply();

    }

    private static void saveFirstChannelToSP(Context context, String channel) {
        context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit().putString(KEY_FIRST_CHANNEL,
                channel).apply();
    }

    private static String sDefaultChannel;

    /**
     * Used only when neither storage nor Walle supplies a channel, and only if set before
     * getAppChannel caches a non-null result.
     */
    public static void setDefaultChannel(String defaultChannel) {
        sDefaultChannel = defaultChannel;
    }

    public static void updateFromServer(Context context, String channel) {
        // A stored samsungnz is kept against server updates; any other stored value, or none, is
        // replaced in both storage and memory.
        if (TextUtils.equals(CHANNEL_SAMSUNGNZ, getChannelFromSP(context))) {
            return;
        }
        saveChannelToSP(context, channel);
        sChannel = channel;
    }

    public interface InitListener {

        /**
         * Receives the stored channel, the matched system channel, an empty string when the file
         * content is not special, or null when reading failed.
         */
        void onInitFinish(String systemChannel);
    }

}
