/*
 * ConfigDelegate supplies these reads; ConfigManager finds a constant's stored value through its
 * enum class and getKey.
 */
package com.lanrera.android.config;

import java.lang.reflect.Type;

/**
 * One remote setting: a key, the value used until one is fetched, and typed reads of the
 * current value.
 */
public interface IConfig {
    String getKey();

    String getDefaultValue();

    String getValue();

    int getIntValue();

    int getIntValue(int defaultValue);

    long getLongValue();

    long getLongValue(long defaultValue);

    boolean getBooleanValue();

    <T> T getObjectValue(Class<T> clazz);

    <T> T getObjectValue(Type type);
}
