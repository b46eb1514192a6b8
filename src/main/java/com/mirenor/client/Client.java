/*
 * Provides static setup and permission helpers for the client. init stores the media key and id in
 * the Media singleton, then asks DataController to set up a token and ImageLoaderHelper to set up
 * image loading, all from the given context. checkPermission gathers whichever of three runtime
 * permissions are not yet granted and requests them from the activity in one batch.
 */
package com.mirenor.client;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mirenor.client.controller.DataController;
import com.mirenor.client.media.Media;
import com.mirenor.client.utils.ImageLoaderHelper;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.plugin.common.GSONUtils;

import java.util.ArrayList;
import java.util.List;

public class Client {

    private static final String TAG = "Client";

    public static void init(Context context, String mediaKey, String mediaId) {
        //initial media id and media key
        initMedia(mediaKey, mediaId);
        // initial token
        DataController.getInstance().initToken(context);
        // initial imageloader
        ImageLoaderHelper.getInstance().initImageLoader(context);
    }

    private static void initMedia(String mediaKey, String mediaId) {
        Media.getInstance().setMediaId(mediaId);
        Media.getInstance().setMediaKey(mediaKey);
    }

    /**
     * Returns true only when phone-state, read-storage and write-storage are all granted.
     * Otherwise it starts a request for just the missing ones and returns false, and the user's
     * answer comes back to the activity under request code 1024. For example, if only
     * write-storage is missing, the request array has one entry.
     */
    public static boolean checkPermission(Activity activity) {
        List<String> requestPermissions = new ArrayList<>();
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (requestPermissions.size() == 0) {
            return true;
        }
        // 请求权限
        LOG.i(TAG, "request permissions: " + GSONUtils.toJsonSafe(requestPermissions));
        // requestPermissions takes a String array, so the list is copied into an array of exactly
        // its size.
        String[] requestPermissionsArray = new String[requestPermissions.size()];
        requestPermissions.toArray(requestPermissionsArray);
        activity.requestPermissions(requestPermissionsArray, 1024);
        return false;
    }

}
