/*
 * Entry activity for deep links. It routes the launching intent through Router once the CTA
 * permission consent is granted, either at once or after the consent dialog is dismissed. It
 * always finishes after routing, or finishes without routing when consent is refused. onDestroy
 * dismisses a dialog that is still showing.
 */
package com.lanrera.zxbook.common.router;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.CtaHelper;

public class RouterActivity extends Activity {
    private Dialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With consent already given the intent is routed immediately and no dialog is created, so
        // permissionDialog stays null.
        if (CtaHelper.getInstance().isPermissionGranted()) {
            handleRouteIntent(getIntent());
            return;
        }

        permissionDialog = CtaHelper.getInstance().createDialog(this);
        // The activity stays open while the dialog is up; consent is checked again on dismissal,
        // so a dialog closed without granting just finishes the activity.
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                boolean hasPermission = CtaHelper.getInstance().isPermissionGranted();
                Logger.d("RouterActivity", "onDismiss: hasPermission = " + hasPermission);
                if (hasPermission) {
                    handleRouteIntent(getIntent());
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Launch sources are reported here, separately from Router's own jump-source tracking. The
     * activity finishes whether or not routing succeeded, because it has no UI of its own.
     */
    private void handleRouteIntent(Intent intent) {
        Uri uri = intent.getData();
        String source = uri == null ? null : uri.getQueryParameter("source");
        if (!TextUtils.isEmpty(source)) {
            reportSource(source);
        }
        boolean handleRes = Router.handleIntent(this, intent);
        if (!handleRes) {
            Logger.e("RouterActivity", "intent can not handle!");
        }
        finish();
    }

    private void reportSource(String source) {
        StatsUtils.trackApplicationStart(source);
    }

    /**
     * A dialog still attached to this activity is dismissed here so its window does not outlive
     * the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
    }
}
