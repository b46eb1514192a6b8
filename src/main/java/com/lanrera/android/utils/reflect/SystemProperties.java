/*
 * Reads Android system properties by invoking the static get, getBoolean, getInt and getLong
 * methods of android.os.SystemProperties through ReflectionCache. Each call loads the class
 * (cached after the first load), looks up the method by its parameter types, invokes it and
 * returns the result. If any step fails, it returns the caller's default instead.
 * IllegalArgumentException is rethrown, while every other exception is swallowed, including one
 * raised inside the invoked method, which reflection wraps in InvocationTargetException.
 */
package com.lanrera.android.utils.reflect;

import java.lang.reflect.Method;

public class SystemProperties {
    /**
     * Loaded through ReflectionCache.loadClass, so its ClassInfo holds the cached methods.
     */
    public static final String CLASS_SYSTEM_PROPERTIES = "android.os.SystemProperties";
    private SystemProperties() {
    }

    public static String get(String key) throws IllegalArgumentException {
        String defaultVal = "";
        // Returned unchanged when loading, lookup or invocation fails.
        String ret = defaultVal;
        try {
            Class<?> SystemProperties = ReflectionCache.getInstance().loadClass(CLASS_SYSTEM_PROPERTIES);
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method get = ReflectionCache.getInstance().getMethod(SystemProperties, "get", typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = key;
            // The Class object is passed as the receiver, which is ignored for a static method.
            ret = (String) get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
        return ret;
    }

    public static String get(String key, String def) throws IllegalArgumentException {
        String defVal = def;
        // ret starts as def, so a failed reflective call still yields the caller's default.
        String ret = defVal;
        try {
            Class<?> SystemProperties = ReflectionCache.getInstance().loadClass(CLASS_SYSTEM_PROPERTIES);
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = String.class;
            Method get = ReflectionCache.getInstance().getMethod(SystemProperties, "get", typeArgs);
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = def;
            ret = (String) get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
        return ret;
    }

    public static Boolean getBoolean(String key, boolean def) throws IllegalArgumentException {
        boolean defVal = def;
        Boolean ret = defVal;
        try {
            Class<?> SystemProperties = ReflectionCache.getInstance().loadClass(CLASS_SYSTEM_PROPERTIES);
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            // boolean.class rather than Boolean.class, so the lookup matches the
            // primitive-parameter overload; invoke unboxes the boxed def.
            typeArgs[1] = boolean.class;
            Method get = ReflectionCache.getInstance().getMethod(SystemProperties, "getBoolean", typeArgs);
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = def;
            ret = (Boolean) get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
        return ret;
    }

    public static Integer getInt(String key, int def) throws IllegalArgumentException {
        int defVal = def;
        Integer ret = defVal;
        try {
            Class<?> SystemProperties = ReflectionCache.getInstance().loadClass(CLASS_SYSTEM_PROPERTIES);
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = ReflectionCache.getInstance().getMethod(SystemProperties, "getInt", typeArgs);
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = def;
            // Example: getInt(key, 5) returns 5 when the class cannot be loaded, and a non-Integer
            // result fails the cast inside the try, so it also falls back to 5.
            ret = (Integer) get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
        return ret;
    }

    public static Long getLong(String key, long def) throws IllegalArgumentException {
        long defVal = def;
        Long ret = defVal;
        try {
            Class<?> SystemProperties = ReflectionCache.getInstance().loadClass(CLASS_SYSTEM_PROPERTIES);
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = long.class;
            Method get = ReflectionCache.getInstance().getMethod(SystemProperties, "getLong", typeArgs);
            Object[] valueArgs = new Object[2];
            valueArgs[0] = key;
            valueArgs[1] = def;
            // Same pattern as getInt with long.class, so def is returned on any swallowed failure.
            ret = (Long) get.invoke(SystemProperties, valueArgs);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
        return ret;
    }
}
