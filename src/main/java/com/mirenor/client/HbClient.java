/*
 * A process-wide singleton that sets up logging, copies app IDs from the manifest meta-data into
 * the preferences file "conf_sp_app_info.xml", and starts the ad helper from settings kept in that
 * same file. init must run first. It calls initLog, then initFromManifests, then initAd, so the ad
 * IDs are written to preferences before initAd reads them. Ad settings are stored per source under
 * keys chosen by getAdInfoBySource. The server is asked for a new configuration when the local one
 * is incomplete, and again every two hours. Each entry that comes back goes through initAdInfo,
 * which stores it, marks its source as the last one used and starts the ad helper again.
 */
package com.mirenor.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.logger.log.AndroidLogAppender;
import com.common.logger.log.FileAppender;
import com.common.logger.log.Log;
import com.common.logger.log.MultipleAppender;
import com.common.utils.DevicesUtils;
import com.mirenor.client.utils.SPUtils;
import com.mirenor.client.bean.info.AdInfo;
import com.mirenor.client.bean.info.LocalAdInfo;
import com.mirenor.client.controller.DataController;
import com.mirenor.client.utils.AdHelper;
import com.mirenor.client.utils.ImageLoaderHelper;
import com.thread.ThreadManager;
import com.thread.Threadable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class HbClient {

    private static final String TAG = "HbClient";

    /**
     * Bound to the main looper. Only initAd uses it, to run the first server response on the main
     * thread; the two-hourly refresh handles responses on whatever thread delivers them.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    //广告服务商统称
    //穿山甲
    private static final String AD_SOURCE_CSJ = "CSJ";
    //广点通
    private static final String AD_SOURCE_GDT = "GDT";
    /**
     * A source string other than these three constants makes getAdInfoBySource return an empty
     * LocalAdInfo and makes initAdInfo return without writing anything.
     */
    private static final String AD_SOURCE_YZ = "YZ";

    //首次默认使用穿山甲
    private String mLastAdSource = AD_SOURCE_CSJ;


    /**
     * Cached in memory and loaded lazily; an empty string means the value has not been found yet,
     * so the getters below retry the lookup.
     */
    private String mMediaId = "";
    private String mMediaKey = "";

    /**
     * The holder class is first initialised when getInstance is called, so the instance is built
     * then, and the JVM's class-initialisation rules build it exactly once, even when several
     * threads call at once.
     */
    public static HbClient getInstance() {
        return SingleHolder.instance;
    }

    private static final class SingleHolder {
        private static final HbClient instance = new HbClient();
    }


    public void init(Context context) {
        initLog(context);
        initFromManifests(context);
        initAd(context);

        ImageLoaderHelper.getInstance().initImageLoader(context);
    }

    /**
     * Updates the field and persists it, so the next initAd starts with this source. It is called
     * for every known source that initAdInfo accepts, so when the server returns several entries
     * the last one wins.
     */
    public void updateLoastAdSource(Context context, String adSource) {
        mLastAdSource = adSource;
        SPUtils.writeString(context, "conf_sp_app_info.xml", "key_app_last_ad_source", mLastAdSource);
    }
    private void initAd(Context context) {
        //读取上次缓存值
        mLastAdSource = SPUtils.getStringValue(context, "conf_sp_app_info.xml", "key_app_last_ad_source", AD_SOURCE_CSJ);
        // The ad helper starts with local values even when they are incomplete. Only the app id,
        // card code and video code decide whether the server is asked; the app key is not checked.
        LocalAdInfo adInfo = getAdInfoBySource(context, mLastAdSource);
        //先使用本地的初始化广告信息
        AdHelper.getInstance().init(context, adInfo);

        //本地信息为空 直接访问后台拉取配置
        if (TextUtils.isEmpty(adInfo.adAppid) || TextUtils.isEmpty(adInfo.adCardCode) || TextUtils.isEmpty(adInfo.adVideoCode)) {
            Log.info(TAG, "[initAd][local ad info is empty ,need get from server]");
            // The callback moves to the main thread before it touches the ad helper. A non-zero
            // rtnCode is ignored, which leaves the helper set up from the local values above.
            DataController.getInstance().reqAdConf(context, dataResult -> {
                Log.i(TAG, "[initAd] done resp =  " + dataResult.rtnMsg + "[rtnCode]" + dataResult.rtnCode);
                mainHandler.post(() -> {
                    if (dataResult.rtnCode == 0) {
                        Log.i(TAG, "[initAd] start init");
                        for (AdInfo info : dataResult.dataList) {
                            //更新当前广告平台信息
                            initAdInfo(context, info);
                        }
                    }
                });

            });

        } else {
            //缓存一次
            AdHelper.getInstance().cacheVideoAd(context);
            // Video ads are cached here only on the local path; on the server path initAdInfo
            // caches after each entry it stores.
            Log.info(TAG, "[initAd][done][local]");
        }
        //每隔2小时 访问后台拉取配置
        getAdConfigInfo(context);
    }


    /**
     * Fixed-delay scheduling runs the first request two hours after init and each later one two
     * hours after the previous run ends. Each call to this method schedules another repeating
     * task.
     */
    private void getAdConfigInfo(final Context context) {
        ThreadManager.getTimerScheduler().scheduleWithFixedDelay(new Threadable("getAdConfigInfo") {
            @Override
            protected void doFire() {
                Log.i(TAG, "[getAdConfigInfo] start ");
                DataController.getInstance().reqAdConf(context, dataResult -> {
                    Log.i(TAG, "[getAdConfigInfo] done resp =  " + dataResult.rtnMsg + "[rtnCode]" + dataResult.rtnCode);
                    if (dataResult.rtnCode == 0) {
                        for (AdInfo info : dataResult.dataList) {
                            initAdInfo(context, info);
                        }
                    }
                });
            }
        }, 2, 2, TimeUnit.HOURS);
    }


    /**
     * Reads four values from preferences and returns them, with "" for any missing key. Only YZ
     * has its own card key; CSJ and GDT both read the card code from the GDT card key. For
     * example, "GDT" reads key_gdt_app_id, key_gdt_app_key, key_gdt_app_video_code and
     * key_gdt_app_card_code. An unknown source returns an empty LocalAdInfo, and a null source
     * throws NullPointerException at the switch.
     */
    public LocalAdInfo getAdInfoBySource(Context context, String adSource) {
        LocalAdInfo info = new LocalAdInfo();
        String key_app_id = "key_csj_app_id";
        String key_app_key = "key_csj_app_key";
        String key_video = "key_csj_app_video_code";
        String key_card = "key_gdt_app_card_code";
        switch (adSource) {
            case AD_SOURCE_CSJ:
                key_app_id = "key_csj_app_id";
                key_app_key = "key_csj_app_key";
                key_video = "key_csj_app_video_code";
                break;
            case AD_SOURCE_GDT:
                key_app_id = "key_gdt_app_id";
                key_app_key = "key_gdt_app_key";
                key_video = "key_gdt_app_video_code";
                break;
            case AD_SOURCE_YZ:
                key_app_id = "key_yz_app_id";
                key_app_key = "key_yz_app_key";
                key_video = "key_yz_app_video_code";
                key_card = "key_yz_app_card_code";
                break;
            default:
                return info;
        }
        info.adAppid = SPUtils.getStringValue(context, "conf_sp_app_info.xml", key_app_id, "");
        info.adAppkey = SPUtils.getStringValue(context, "conf_sp_app_info.xml", key_app_key, "");
        info.adVideoCode = SPUtils.getStringValue(context, "conf_sp_app_info.xml", key_video, "");
        info.adCardCode = SPUtils.getStringValue(context, "conf_sp_app_info.xml", key_card, "");
        return info;
    }

    /**
     * Stores one server entry under the keys of its source. The app id is never written here; it
     * comes only from the manifest.
     */
    private void initAdInfo(Context context, AdInfo info) {
        Log.i(TAG, "[initAdInfo] start");
        if (info == null) {
            Log.e(TAG, "[initAdInfo] is null");
            return;
        }
        Log.i(TAG, "[initAdInfo][AdInfo]" + info.toString());
        //广告类型 0:卡片 1:视频
        String adSource = info.adSource;
        // These defaults are overwritten in every branch that does not return, except the card
        // key, which only YZ changes, so CSJ and GDT card codes share the GDT card key, just as
        // getAdInfoBySource reads them.
        String key_app_key = "key_csj_app_key";
        String key_video = "key_csj_app_video_code";
        String key_card = "key_gdt_app_card_code";
        // Missing and unknown sources are ignored before anything is written.
        if (adSource == null) {
            return;
        }
        switch (adSource) {
            case AD_SOURCE_CSJ:
                key_app_key = "key_csj_app_key";
                key_video = "key_csj_app_video_code";
                break;
            case AD_SOURCE_GDT:
                key_app_key = "key_gdt_app_key";
                key_video = "key_gdt_app_video_code";
                break;
            case AD_SOURCE_YZ:
                key_app_key = "key_yz_app_key";
                key_video = "key_yz_app_video_code";
                key_card = "key_yz_app_card_code";
                break;
            default:
                return;
        }

        // The source is recorded first, so the reread below with mLastAdSource uses the keys of
        // this entry's source. Example: adSource "YZ", adCategory "1", adPosid "p" writes "p" to
        // key_yz_app_video_code and then starts the helper with the YZ values.
        updateLoastAdSource(context, info.adSource);
        // An empty key or posid from the server never erases a stored value; a category other than
        // "0" or "1" stores no posid at all.
        if (!TextUtils.isEmpty(info.adAppkey)) {
            SPUtils.writeString(context, "conf_sp_app_info.xml", key_app_key, info.adAppkey);
        }
        if (TextUtils.equals(info.adCategory, "0") && !TextUtils.isEmpty(info.adPosid)) {
            SPUtils.writeString(context, "conf_sp_app_info.xml", key_card, info.adPosid);
        }
        if (TextUtils.equals(info.adCategory, "1") && !TextUtils.isEmpty(info.adPosid)) {
            SPUtils.writeString(context, "conf_sp_app_info.xml", key_video, info.adPosid);
        }
        // The helper is started again from the stored values after each entry, so it picks up any
        // keys the entry only partly filled in.
        LocalAdInfo adInfo = getAdInfoBySource(context, mLastAdSource);
        AdHelper.getInstance().init(context, adInfo);
        AdHelper.getInstance().changeUseBaseAdHelper(context);

        AdHelper.getInstance().cacheVideoAd(context);


    }


    /**
     * Looks in memory first, then preferences, then the manifest. initFromManifests writes what it
     * finds to preferences, so later lookups stop at the preferences step. If no source has the
     * value, the result is "" and every call repeats all three lookups.
     */
    public String getMediaId(Context context) {
        //先尝试从静态变量中读取，再尝试从本地存储中读取，最后才从Manifests中获取
        if (TextUtils.isEmpty(mMediaId)) {
            mMediaId = SPUtils.getStringValue(context, "conf_sp_app_info.xml", "key_app_id", "");
        }
        if (TextUtils.isEmpty(mMediaId)) {
            initFromManifests(context);
        }
        return mMediaId;
    }

    public String getMediaKey(Context context) {
        if (TextUtils.isEmpty(mMediaKey)) {
            mMediaKey = SPUtils.getStringValue(context, "conf_sp_app_info.xml", "key_app_media_key", "");
        }
        if (TextUtils.isEmpty(mMediaKey)) {
            initFromManifests(context);
        }
        return mMediaKey;
    }


    private void initFromManifests(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    if (applicationInfo.metaData.containsKey("HB_APP_MEDIA_ID")) {
                        // The media id is read as an integer. If the meta-data value is not an
                        // int, Bundle.getInt returns 0, which is stored as "0".
                        mMediaId = "" + applicationInfo.metaData.getInt("HB_APP_MEDIA_ID");
                    }

                    if (applicationInfo.metaData.containsKey("HB_APP_MEDIA_KEY")) {
                        mMediaKey = "" + applicationInfo.metaData.getString("HB_APP_MEDIA_KEY");
                    }

                    if (applicationInfo.metaData.containsKey("HB_APP_WX_SHARE_APP_ID")) {
                        String wxShareAppId = applicationInfo.metaData.getString("HB_APP_WX_SHARE_APP_ID");
                        if (!TextUtils.isEmpty(wxShareAppId)) {
                            SPUtils.writeString(context, "conf_sp_app_info.xml", "key_wx_app_id", wxShareAppId);
                        }
                    }

                    if (applicationInfo.metaData.containsKey("HB_APP_ID_CSJ")) {
                        String csjAppId = applicationInfo.metaData.getString("HB_APP_ID_CSJ");
                        if (!TextUtils.isEmpty(csjAppId)) {
                            // Every "app_id_" substring is removed before storing, so "app_id_123"
                            // is saved as "123".
                            SPUtils.writeString(context, "conf_sp_app_info.xml", "key_csj_app_id", csjAppId.replace("app_id_", ""));
                        }
                    }
                    if (applicationInfo.metaData.containsKey("HB_APP_ID_GDT")) {
                        String gdtAppId = applicationInfo.metaData.getString("HB_APP_ID_GDT");
                        if (!TextUtils.isEmpty(gdtAppId)) {
                            SPUtils.writeString(context, "conf_sp_app_info.xml", "key_gdt_app_id", gdtAppId.replace("app_id_", ""));
                        }
                    }
                    if (applicationInfo.metaData.containsKey("HB_APP_ID_YZ")) {
                        String yzAppID = "" + applicationInfo.metaData.getString("HB_APP_ID_YZ");
                        if (!TextUtils.isEmpty(yzAppID)) {
                            SPUtils.writeString(context, "conf_sp_app_info.xml", "key_yz_app_id", yzAppID.replace("app_id_", ""));
                        }
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Values are written only when non-empty, so a manifest without these keys never blanks
        // values already stored.
        if (!TextUtils.isEmpty(mMediaId)) {
            SPUtils.writeString(context, "conf_sp_app_info.xml", "key_app_id", mMediaId);
        }
        if (!TextUtils.isEmpty(mMediaKey)) {
            SPUtils.writeString(context, "conf_sp_app_info.xml", "key_app_media_key", mMediaKey);
        }

    }


    private void initLog(Context context) {
        //默认开启debug模式
        DevicesUtils.setIsDebug(true);

        //根据SDCard状态选择路径，要是SDCard状态不正常，则跳动内部存储
        String filePath;
        int level = 2;
        boolean isAppendType = true;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LogDir"
                    + File.separator + "log";
        } else {
            // Internal storage is used only when external storage is not mounted, and that case
            // also clears isAppendType, whose inverse is passed to setLogContentType.
            filePath = context.getFilesDir().getAbsolutePath() + File.separator + "LogDir" + File.separator + "log";
            isAppendType = false;
        }

        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        MultipleAppender multipleAppender = new MultipleAppender();

        FileAppender fileAppender = new FileAppender(filePath, "HbSdkLog");
        fileAppender.setLogContentType(!isAppendType);
        // Caps the log file at 5 * 1024 * 1024 = 5,242,880 bytes.
        fileAppender.setMaxFileSize(5 * 1024 * 1024);
        // Every log line goes both to the file appender and to the Android log appender added
        // below.
        multipleAppender.addAppender(fileAppender);

        AndroidLogAppender androidLogAppender = new AndroidLogAppender("HbSdkLog");
        androidLogAppender.setLogLevel(0);
        multipleAppender.addAppender(androidLogAppender);

        Log.initLog(multipleAppender, level, "KB_APP_MANAGER");
        String openLog = ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>";
        Log.i(TAG, "[init] "+openLog);
        Log.i(TAG, "[AppVersion]2[VersionName]2.0");
    }
}
