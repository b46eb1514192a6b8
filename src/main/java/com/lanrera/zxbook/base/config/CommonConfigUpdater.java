/*
 * Fetches the main system settings map under the "config" preferences name. First it syncs the
 * server clock and, in SDK builds, the client's city. fetchConfig runs these steps in order on one
 * ConfigService, and only the settings request can make the fetch fail, since the other two steps
 * log their errors. When stored values change, updateFinish refreshes the home screen if it is on
 * top and drops the batch discount cache.
 */
package com.lanrera.zxbook.base.config;

import android.app.Activity;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ActivityManager2;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.StringHolder;

import java.util.HashMap;

public class CommonConfigUpdater extends BaseConfigUpdater {
    private static final String TAG = "CommonConfigUpdater";

    @Override
    protected HashMap<String, String> fetchConfig() throws Exception {
        ConfigService service = ApiServiceFactory.getInstance().create(ConfigService.class);
        // Clock sync runs before the settings request and never throws, so the settings still load
        // when the time request fails.
        syncServerTime(service);
        updateClientInfo(service);
        HttpResultBean<HashMap<String, String>> resp = service.loadSysConfig();
        if (!resp.isSuccess()) {
            throw new Exception(resp.getMessage());
        }
        return resp.getValue();
    }

    @Override
    public void updateFinish(boolean isValueChanged) {
        if (isValueChanged) {
            // 配置有变化时通知首页
            Activity topActivity = ActivityManager2.getInstance().getTopActivity();
            if (topActivity instanceof MainActivity) {
                ((MainActivity) topActivity).onConfigUpdated();
            }
            // The cache is cleared on every change, whether or not the home screen was notified.
            PurchaseManager.getInstance().clearBatchDiscountCache();
        }
    }

    private void syncServerTime(ConfigService service) {
        try {
            HttpResultBean<StartConfigBean> resp = service.getStartConfig();
            if (!resp.isSuccess()) {
                throw new Exception(resp.getMessage());
            }
            // StartConfigBean gives serverTime in milliseconds, the same unit as the
            // System.currentTimeMillis fallback below.
            ElapsedTimeUtil.setElapsedTime(resp.getValue().serverTime);
        } catch (Exception e) {
            Logger.e(TAG, "updateTime error", e);
            //网络获取时间失败，以本机时间代替
            ElapsedTimeUtil.setElapsedTime(System.currentTimeMillis());
        }
    }

    private void updateClientInfo(ConfigService service) {
        if(!BuildFlags.isSdkBuild) {
            return;
        }
        HttpResultBean<ClientInfoBean> resp = service.getClientInfo();
        try {
            if (!resp.isSuccess()) {
                throw new Exception(resp.getMessage());
            }
            ClientInfoBean clientInfoBean = resp.getValue();
            // A missing location is only logged, and StringHolder keeps whatever text it already
            // had.
            if (clientInfoBean.getLocation() != null) {
                StringHolder.setText(clientInfoBean.getLocation().getCity());
            } else {
                Logger.e(TAG, "updateClientInfo location null");
            }
        } catch (Exception e) {
            Logger.e(TAG, "updateClientInfo error : " + e);
        }
    }

    @Override
    public String getPreferencesName() {
        return "config";
    }

    @Override
    public boolean hasUserConfig() {
        return false;
    }
}
