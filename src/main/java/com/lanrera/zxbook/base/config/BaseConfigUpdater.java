/*
 * Guards every config fetch. updateConfig runs three readiness checks and only then calls the
 * subclass's fetchConfig, so a subclass supplies just the network call.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.android.config.ConfigUpdater;
import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.zxbook.utils.PermissionUtil;

import java.util.HashMap;

public abstract class BaseConfigUpdater implements ConfigUpdater {

    @Override
    public final HashMap<String, String> updateConfig() {
        // The checks run in this order, and each failure throws IllegalStateException before any
        // request is made.
        if (!CtaHelper.getInstance().isPermissionGranted()) {
            throw new IllegalStateException("no permission");
        }
        if (!PermissionUtil.hasStoragePhonePermissions()) {
            throw new IllegalStateException("user permission error!!!");
        }
        if (!CtaHelper.getInstance().isConfigUpdated()) {
            throw new IllegalStateException("cta helper not finish init");
        }

        try {
            return fetchConfig();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract HashMap<String, String> fetchConfig() throws Exception;
}
