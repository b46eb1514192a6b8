/*
 * Handles share requests from web pages in two ways. shareInfo forwards the raw string to
 * ShareManager.handleH5Share. share parses the string into a ShareInfoH5 and shows a ShareDialog
 * on the handler's activity. Once a platform is picked, it copies the H5 fields into a ShareInfo,
 * shares it and records a share_activity stats event. The single shareDialog field keeps a second
 * dialog from opening and is what onDestroy dismisses.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareInfoH5;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.common.share.SharePlatformListener;
import com.lanrera.zxbook.common.share.ShareManager;

import java.util.HashMap;

/**
 * 分享h5 handler
 */
public class ShareUrlHandler extends BaseUrlHandler {

    private static final String TAG = "ShareUrlHandler";

    /**
     * Holds the last dialog created by share; it stays referenced after dismissal, so isShowing
     * rather than null tells whether a dialog is open.
     */
    private ShareDialog shareDialog;

    @HandlerMethod
    public void shareInfo(@Parameter("shareInfo") String shareInfo) {
        Logger.d(TAG, "shareInfo: " + shareInfo);
        ShareManager.getInstance().handleH5Share(shareInfo);
    }

    @HandlerMethod
    public void share(@Parameter("shareInfo") String shareInfo) {
        final ShareInfoH5 shareInfoH5 = JsonUtil.fromJson(shareInfo, ShareInfoH5.class);
        // JSON that parses to null ends the call with only a debug log; no dialog is shown.
        if (shareInfoH5 == null) {
            Logger.d(TAG, "share: " + "shareInfoH5 ==null");
            return;
        }
        // A request that arrives while a dialog is open is dropped, neither queued nor replacing
        // the open dialog.
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }
        shareDialog = new ShareDialog(mActivity);
        shareDialog.setListener(new SharePlatformListener() {
            @Override
            public void onPlatformSelected(SharePlatform sharePlatform) {
                // The dialog is dismissed first, so it is already closed when ShareManager starts
                // the share.
                shareDialog.dismiss();
                ShareInfo shareInfo = new ShareInfo(sharePlatform);
                shareInfo.setTitle(shareInfoH5.title);
                shareInfo.setText(shareInfoH5.text);
                shareInfo.setTitleUrl(shareInfoH5.titleUrl);
                shareInfo.setImgUrl(shareInfoH5.imgUrl);
                shareInfo.setMark(shareInfoH5.mark);
                ShareManager.getInstance().share(shareInfo);
                final HashMap<String, String> params = new HashMap<>();
                // The id and pageType fields may be null; HashMap stores them as is.
                params.put("id", shareInfoH5.id);
                params.put("platform", sharePlatform.name());
                params.put("type", shareInfoH5.pageType);
                StatsUtils.dispatchEvent("share_activity", "H5", params);
            }
        });
        shareDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shareDialog is set only by share, so it is null here unless a dialog was created.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.ShareUrlHandler";
    }
}
