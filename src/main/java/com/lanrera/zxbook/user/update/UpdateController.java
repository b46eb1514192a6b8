/*
 * Singleton bridge to the update library. init4 registers a config whose show callback builds the
 * update dialog, limits the dialog to MainActivity and routes library events to StatsUtils, then
 * makes this object the version listener. checkUpdate2 starts a check, and each answer arrives in
 * onUpgradeResponse, which reduces it to a yes-or-no for the one registered Listener. init4 must
 * run before checkUpdate2, or no answer comes.
 */
package com.lanrera.zxbook.user.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lanrera.android.update.IUpdate;
import com.lanrera.android.update.UpdateConfig;
import com.lanrera.android.update.UpdateManager;
import com.lanrera.android.update.VersionListener;
import com.lanrera.android.update.ZxUpgradeInfo;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;

/**
 * Sets the update library up for the reader (own update server, a plain dialog over the main
 * screen) and tells the main screen whether an update is pending.
 */
public class UpdateController implements VersionListener {
    private static final UpdateController instance = new UpdateController();

    /**
     * Only one listener is kept; setListener replaces it, and null silences the answers.
     */
    private Listener listener;

    public static UpdateController getInstance() {
        return instance;
    }

    private UpdateController() {
    }

    public void init4(Application app) {
        UpdateConfig config = new UpdateConfig() {
            @Override
            public Dialog show(Activity activity, IUpdate update, ZxUpgradeInfo versionInfo, DialogInterface.OnDismissListener onDismissListener) {
                // An empty server title falls back to the app's own string. Tapping update calls
                // downloadRecommend, after which AlertDialog dismisses itself and the library's
                // dismiss listener runs.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(TextUtils.isEmpty(versionInfo.title) ? activity.getString(R.string.zx_update_title) : versionInfo.title)
                        .setMessage(versionInfo.newFeature)
                        .setPositiveButton(R.string.zx_update_now, (dialog, which) -> UpdateManager.getInstance().downloadRecommend(versionInfo));
                // A forced update leaves no way to put it off.
                if (!versionInfo.isForce()) {
                    builder.setNegativeButton(R.string.zx_update_later, null);
                }
                // A forced update is not cancelable, so back and outside taps do not close it;
                // only the update button does.
                AlertDialog dialog = builder.setCancelable(!versionInfo.isForce()).create();
                dialog.setOnDismissListener(onDismissListener);
                dialog.show();
                return dialog;
            }
        };
        config.setType(UpdateConfig.TYPE_ZX);
        config.setSmallIconId(R.drawable.zx_ic_user_update);
        config.addShowUpdateActivity(MainActivity.class);
        UpdateManager.getInstance().init(app, UpdateManager.TYPE_ZX, config, StatsUtils::dispatchEvent);
        UpdateManager.getInstance().setVersionListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @return false when no check could start (not set up, or offline), so no answer will come
     */
    public boolean checkUpdate2(boolean isManual) {
        return UpdateManager.getInstance().checkUpdate(isManual);
    }

    @Override
    public void onUpgradeResponse(ZxUpgradeInfo upgradeInfo, boolean isManual) {
        // The library answers a check without a new version with an info that names no apk.
        boolean updateNeeded = upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.apkUrl);
        if (listener != null) {
            // Called for manual and automatic checks alike; isManual is not passed on.
            listener.onUpdateState(updateNeeded);
        }
    }

    public interface Listener {
        void onUpdateState(boolean updateNeeded);
    }
}
