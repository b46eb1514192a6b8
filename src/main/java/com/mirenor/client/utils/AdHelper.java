/*
 * Chooses one of two ad back ends and forwards video and express-ad calls to it. init builds a
 * CsjAdHelper and a GdtAdHelper, initialises both with the same LocalAdInfo, then calls
 * changeUseBaseAdHelper to pick the active one from a stored preference. Every forwarding method
 * checks baseAdHelper and only logs an error when it is null, so calls made before init do
 * nothing. checkPermission is separate from the ad calls: it requests any of four runtime
 * permissions that are missing.
 */
package com.mirenor.client.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.common.logger.log.Log;
import com.mirenor.client.utils.SPUtils;
import com.mirenor.client.ad.BaseAdHelper;
import com.mirenor.client.ad.CsjAdHelper;
import com.mirenor.client.ad.GdtAdHelper;
import com.mirenor.client.ad.IAdLoadCallback;
import com.mirenor.client.ad.IVideoShowCallback;
import com.mirenor.client.bean.info.LocalAdInfo;

import java.util.ArrayList;
import java.util.List;

public class AdHelper {

    private static final String TAG = "AdHelper";

    /**
     * Both helpers are created and initialised in init, so switching sources later needs no
     * further setup.
     */
    private CsjAdHelper csjAdHelper;

    private GdtAdHelper gdtAdHelper;

    /**
     * The helper all ad calls go to. It is null until init runs and is reassigned on each
     * changeUseBaseAdHelper call.
     */
    private BaseAdHelper baseAdHelper;

    public static AdHelper getInstance() {
        return SingleHolder.instance;
    }

    private static final class SingleHolder {
        /**
         * Holder-class idiom: the JVM creates the instance on first access to SingleHolder, which
         * happens on the first getInstance call.
         */
        private static final AdHelper instance = new AdHelper();
    }

    public void init(Context context, LocalAdInfo localAdInfo) {
        csjAdHelper = new CsjAdHelper();
        gdtAdHelper = new GdtAdHelper();
        csjAdHelper.initAd(context, localAdInfo);
        gdtAdHelper.initAd(context, localAdInfo);
        changeUseBaseAdHelper(context);
        Log.i(TAG, "[init][done]");
    }

    /**
     * Can be called again after the stored source changes to switch back ends without
     * re-initialising. Before init both helper fields are null, so calling it then leaves
     * baseAdHelper null.
     */
    public void changeUseBaseAdHelper(Context context) {

        String spName = "conf_sp_app_info.xml";
        String spKey = "key_app_last_ad_source";
        String defValue = "CSJ";
        String lastAdSource = SPUtils.getStringValue(context, spName, spKey, defValue);

        // "CSJ" is both the default and the fallback: a missing key or any value other than "GDT",
        // such as "XYZ", selects csjAdHelper.
        if (TextUtils.equals(lastAdSource, "CSJ")) {
            baseAdHelper = csjAdHelper;
        } else if (TextUtils.equals(lastAdSource, "GDT")) {
            baseAdHelper = gdtAdHelper;
        } else {
            baseAdHelper = csjAdHelper;
        }

        Log.i(TAG, "[changeUseBaseAdHelper][done] lastAdSource = " + lastAdSource);
    }

    /**
     * Returns true only when all four permissions are already granted. Otherwise it asks for just
     * the missing ones, with request code 1024, and returns false. The user's answer comes back
     * through the activity's permission-result callback, not through this method.
     */
    public boolean checkPermission(Activity activity) {
        List<String> needPermissList = new ArrayList<>();
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            needPermissList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            needPermissList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needPermissList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needPermissList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (needPermissList.size() == 0) {
            return true;
        }

        String [] needPermiss = new String[needPermissList.size()];
        needPermissList.toArray(needPermiss);
        activity.requestPermissions(needPermiss, 1024);
        return false;
    }

    public void cacheVideoAd(Context context) {
        if (null == baseAdHelper) {
            Log.e(TAG, "[cacheVideoAd] null obj");
            return;
        }
        baseAdHelper.cacheVideoAd(context);
    }

    public void showVideoAd(Activity activity, final IVideoShowCallback callback) {
        if (null == baseAdHelper) {
            Log.e(TAG, "[showVideoAd] null obj");
            return;
        }
        baseAdHelper.showVideoAd(activity, callback);
        // Caches the next video right after showing one, so a later showVideoAd has an ad ready.
        cacheVideoAd(activity.getApplicationContext());
    }

    public void loadExpressAd(Activity activity, FrameLayout frameLayout, final IAdLoadCallback callback) {
        if (null == baseAdHelper) {
            Log.e(TAG, "[loadExpressAd] null obj");
            return;
        }
        baseAdHelper.loadExpressAd(activity, frameLayout, callback);
    }

    public void destroy() {
        if (null == baseAdHelper) {
            Log.e(TAG, "[destroy] null obj");
            return;
        }
        baseAdHelper.onDestroy();
    }

}
