/*
 * Adapts the Bugly upgrade SDK to the IUpdate interface by delegating configuration, checks and
 * downloads to BuglyWrapper. Results come back asynchronously through two listeners registered on
 * construction. The upgrade listener converts Bugly's UpgradeInfo into a ZxUpgradeInfo. The state
 * listener relays failure, success, no-version, in-progress and download-complete events. Every
 * callback is forwarded to the UpdateManager singleton, so consumers see the same UpdateManager
 * calls as with the other backend.
 */
package com.lanrera.android.update;

import android.app.Application;

import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.update.bugly.BuglyWrapper;
import com.lanrera.android.utils.JsonUtil;

/**
 * Bugly升级服务API实现
 */
class BuglyUpdateImpl implements IUpdate {

    /**
     * Listeners are registered here rather than in init(), so they are already in place when
     * init() and checkUpdate() lead to Bugly callbacks.
     */
    public BuglyUpdateImpl() {
        BuglyWrapper.setUpgradeListener(createUpgradeListener());
        BuglyWrapper.setUpgradeStateListener(createUpgradeStateListener());
    }

    @Override
    public void init(Application context, UpdateConfig config) {
        BuglyWrapper.setConfig(config);
        BuglyWrapper.init(context, config.getBuglyAppId(), config.isDebug());
    }

    @Override
    public void checkUpdate(boolean manualCheck) {
        BuglyWrapper.checkUpgrade(manualCheck, false);
    }

    @Override
    public void download(ZxDownloadListener listener) {
        // Starts the download inside Bugly; its completion reaches UpdateManager through
        // onDownloadCompleted in the state listener below.
        BuglyWrapper.startDownload();
    }

    @Override
    public void install() {
    }

    private UpgradeListener createUpgradeListener() {
        return new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo upgradeInfo, boolean manual, boolean silence) {
                Logger.d("BuglyUpdate", "onUpgrade() called with: ret = [" + ret + "], upgradeInfo = [" + JsonUtil.toJson(upgradeInfo) + "], manual = [" + manual + "], silence = [" + silence + "]");
                // Stays null for any non-zero ret, which UpdateManager receives as a missing
                // response; a successful check with no UpgradeInfo is sent as EMPTY instead.
                ZxUpgradeInfo info = null;
                // 只有 ret == 0 时才有升级信息
                if (ret != -1 && ret == 0) {
                    if (upgradeInfo == null) {
                        info = ZxUpgradeInfo.EMPTY;
                    } else {
                        info = new ZxUpgradeInfo(upgradeInfo);
                    }
                }
                UpdateManager.getInstance().onUpgradeResponse(info, manual);
            }
        };
    }

    private UpgradeStateListener createUpgradeStateListener() {
        return new UpgradeStateListener() {
            @Override
            public void onUpgradeFailed(boolean isManual) {
                Logger.d("BuglyUpdate", "onUpgradeFailed: isManual = " + isManual);
                // Bugly's state callbacks carry no upgrade details, so each one is forwarded with
                // a null info and only the manual flag.
                UpdateManager.getInstance().onUpgradeFailed(null, isManual);
            }

            @Override
            public void onUpgradeSuccess(boolean isManual) {
                Logger.d("BuglyUpdate", "onUpgradeSuccess: isManual = " + isManual);
                UpdateManager.getInstance().onUpgradeSuccess(null, isManual);
            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {
                Logger.d("BuglyUpdate", "onUpgradeNoVersion: isManual = " + isManual);
                UpdateManager.getInstance().onUpgradeNoVersion(null, isManual);
            }

            @Override
            public void onUpgrading(boolean isManual) {
                Logger.d("BuglyUpdate", "onUpgrading: isManual = " + isManual);
                UpdateManager.getInstance().onUpgrading(null, isManual);
            }

            @Override
            public void onDownloadCompleted(boolean isManual) {
                Logger.d("BuglyUpdate", "onDownloadCompleted: isManual = " + isManual);
                // Forwarded with null info, null path and false, whereas ZxUpdateImpl passes its
                // info, the file path and true.
                UpdateManager.getInstance().onDownloadCompleted(null, null, false);
            }
        };
    }
}
