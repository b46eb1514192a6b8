/*
 * Declares per-user settings as enum constants, following the same pattern as Config: each pairs a
 * server key with a default and forwards every getter to its own ConfigDelegate. Only one setting
 * exists, FIRST_INTO_WELFARE, and the nested FirstIntoWelfare class mirrors its JSON default.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.android.config.ConfigDelegate;
import com.lanrera.android.config.IConfig;

import java.lang.reflect.Type;

public enum UserConfig implements IConfig {

    /**
     * The default JSON gives limit 0 and an empty tabName, so parsing it into FirstIntoWelfare
     * yields limit 0 and an empty tab name.
     */
    FIRST_INTO_WELFARE("firstIntoWelfare", "{\"limit\":0,\"tabName\":\"\"}");

    private ConfigDelegate mConfigDelegate;

    /**
     * Runs once per constant at enum initialization, passing the constant itself to its delegate
     * together with the key and default.
     */
    UserConfig(String key, String defaultValue) {
        mConfigDelegate = new ConfigDelegate(this, key, defaultValue);
    }

    @Override
    public String getKey() {
        return mConfigDelegate.getKey();
    }

    @Override
    public String getDefaultValue() {
        return mConfigDelegate.getDefaultValue();
    }

    @Override
    public String getValue() {
        return mConfigDelegate.getValue();
    }

    @Override
    public int getIntValue() {
        return mConfigDelegate.getIntValue();
    }

    @Override
    public int getIntValue(int defaultValue) {
        return mConfigDelegate.getIntValue(defaultValue);
    }

    @Override
    public long getLongValue() {
        return mConfigDelegate.getLongValue();
    }

    @Override
    public long getLongValue(long defaultValue) {
        return mConfigDelegate.getLongValue(defaultValue);
    }

    @Override
    public boolean getBooleanValue() {
        return mConfigDelegate.getBooleanValue();
    }

    @Override
    public <T> T getObjectValue(Class<T> clazz) {
        return mConfigDelegate.getObjectValue(clazz);
    }

    @Override
    public <T> T getObjectValue(Type type) {
        return mConfigDelegate.getObjectValue(type);
    }

    public static class FirstIntoWelfare {
        public int limit;
        public String tabName;
    }
}
