/*
 * Describes one configurable user-center entry: display texts, icons, colors, and a Data block
 * whose getIntent builds the Intent to launch.
 */
package com.lanrera.zxbook.base.config;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.utils.AppUtils;

public class UserCenterItem {

    public String title;
    public String summary;
    public String guide;
    public String guideV2;
    @Deprecated
    public String iconUrl;
    public String iconUrlV6;
    public String guideColor;
    public String guideColorV2;
    public Data data;

    public static class Data {
        public String action;
        public String uri;
        public String pkg;

        /**
         * The package is always set, to pkg when it is non-empty or else to this app's own
         * package, so the intent resolves only inside that one package. A null uri leaves the
         * intent without data.
         */
        public Intent getIntent() {
            Intent intent = new Intent(action);
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            } else {
                intent.setPackage(AppUtils.getContext().getPackageName());
            }
            if (uri != null) {
                Uri uriParse = Uri.parse(uri);
                // For the "lanrera" scheme the authority becomes this app's package name, so
                // one configured link resolves in every build of the app.
                if (uriParse != null && "lanrera".equals(uriParse.getScheme())) {
                    uriParse = uriParse.buildUpon().authority(AppUtils.getContext().getPackageName()).build();
                }
                intent.setData(uriParse);
            }
            return intent;
        }
    }
}
