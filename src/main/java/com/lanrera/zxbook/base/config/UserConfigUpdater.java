/*
 * Fetches the user-setting map under the "user_config" preferences name. It is the only updater
 * here whose hasUserConfig returns true.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import java.util.HashMap;

public class UserConfigUpdater extends BaseConfigUpdater {
    @Override
    protected HashMap<String, String> fetchConfig() throws Exception {
        HttpResultBean<HashMap<String, String>> resp = ApiServiceFactory.getInstance().create(ConfigService.class).loadUserConfig();
        // Same failure handling as the other updaters: the server message becomes an exception
        // that updateConfig wraps.
        if (!resp.isSuccess()) {
            throw new Exception(resp.getMessage());
        }
        return resp.getValue();
    }

    @Override
    public String getPreferencesName() {
        return "user_config";
    }

    @Override
    public boolean hasUserConfig() {
        return true;
    }

    @Override
    public void updateFinish(boolean isValueChanged) {

    }
}
