/*
 * Fetches the ad settings map from the ad settings endpoint and stores it under the "ad_config"
 * preferences name, with hasUserConfig returning false.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import java.util.HashMap;

public class AdConfigUpdater extends BaseConfigUpdater {
    @Override
    protected HashMap<String, String> fetchConfig() throws Exception {
        HttpResultBean<HashMap<String, String>> resp = ApiServiceFactory.getInstance().create(ConfigService.class).loadAdConfig();
        // A failed response becomes an exception carrying the server message, which updateConfig
        // in the base class rethrows as unchecked.
        if (!resp.isSuccess()) {
            throw new Exception(resp.getMessage());
        }
        return resp.getValue();
    }

    @Override
    public String getPreferencesName() {
        return "ad_config";
    }

    @Override
    public boolean hasUserConfig() {
        return false;
    }

    @Override
    public void updateFinish(boolean isValueChanged) {

    }
}
