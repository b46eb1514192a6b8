/*
 * Four chapter-end reward video settings, each an enum constant that forwards every IConfig call
 * to its own ConfigDelegate. The constructor passes the constant, a key and a default written as a
 * string: "0" for the three numeric entries and "false" for VALID. Typed reads such as getIntValue
 * and getBooleanValue come from the delegate, so fetching and parsing are decided there.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.android.config.ConfigDelegate;
import com.lanrera.android.config.IConfig;

import java.lang.reflect.Type;

public enum ChapterEndRewardVideoConfig implements IConfig {
    EXPIRE_DAYS("expireDays", String.valueOf(0)),
    CREDITS("credits", String.valueOf(0)),
    RATE("rate", String.valueOf(0)),
    VALID("valid", Boolean.FALSE.toString());

    private ConfigDelegate mConfigDelegate;

    ChapterEndRewardVideoConfig(String key, String defaultValue) {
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

    /**
     * The overloads that take an argument pass the caller's own default straight through to the
     * delegate.
     */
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
    public <T> T getObjectValue(Class<T> tClass) {
        return mConfigDelegate.getObjectValue(tClass);
    }

    @Override
    public <T> T getObjectValue(Type type) {
        return mConfigDelegate.getObjectValue(type);
    }
}
