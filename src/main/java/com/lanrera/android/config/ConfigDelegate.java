/*
 * Backs one IConfig setting: every read asks ConfigManager for the value stored for this setting's
 * group and falls back to the default string held here. The typed getters parse that string on
 * each call. Nothing is cached, so a value stored by a later update shows up on the next read.
 */
package com.lanrera.android.config;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.StringUtil;

import java.lang.reflect.Type;

/**
 * The IConfig reads for one setting: the fetched value when there is one, else the default.
 * Numbers that don't parse give the default.
 */
public class ConfigDelegate {
    private final IConfig mConfig;
    private final String mKey;
    private final String mDefaultValue;

    public ConfigDelegate(IConfig config, String key, String defaultValue) {
        mConfig = config;
        mKey = key;
        mDefaultValue = defaultValue;
    }

    public String getKey() {
        return mKey;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getValue() {
        String value = ConfigManager.getInstance().getValue(mConfig);
        return value == null ? mDefaultValue : value;
    }

    public int getIntValue() {
        // Example: default "30" and stored "abc": parseInt("30", 0) gives 30, then parsing "abc"
        // fails and 30 comes back. A default that isn't a number makes 0 the fallback.
        return getIntValue(StringUtil.parseInt(mDefaultValue, 0));
    }

    public int getIntValue(int defaultValue) {
        return StringUtil.parseInt(getValue(), defaultValue);
    }

    public long getLongValue() {
        return getLongValue(StringUtil.parseLong(mDefaultValue, 0));
    }

    public long getLongValue(long defaultValue) {
        return StringUtil.parseLong(getValue(), defaultValue);
    }

    public boolean getBooleanValue() {
        // Boolean.parseBoolean is true only for "true" in any letter case. Any other stored text
        // gives false, and so does a null default when nothing is stored.
        return Boolean.parseBoolean(getValue());
    }

    public <T> T getObjectValue(Class<T> clazz) {
        // Null when the value is null or is not valid JSON for clazz, as JsonUtil answers.
        return JsonUtil.fromJson(getValue(), clazz);
    }

    public <T> T getObjectValue(Type type) {
        return JsonUtil.fromJson(getValue(), type);
    }
}
