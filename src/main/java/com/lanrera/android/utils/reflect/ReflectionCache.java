/*
 * Caches reflective lookups of classes, methods and fields behind a lazily created singleton.
 * Classes loaded through loadClass get a ClassInfo entry, and later method and field lookups on
 * those classes are stored in that ClassInfo. Lookups on other classes go to shared maps keyed
 * only by the field name or the method signature. The lookup methods are synchronized on the
 * single instance, and a failed lookup throws without storing anything.
 */
package com.lanrera.android.utils.reflect;

import com.lanrera.android.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

class ReflectionCache {

    /**
     * The static maps are created in the private constructor, which runs once when getInstance
     * first touches InstanceHolder.
     */
    private static HashMap<String, ClassInfo> classInfoCache;
    private static HashMap<String, Method> methodCache;
    private static HashMap<String, Field> fieldCache;

    private ReflectionCache() {
        classInfoCache = new HashMap<>();
        methodCache = new HashMap<>();
        fieldCache = new HashMap<>();
    }

    private static class InstanceHolder {
        private static final ReflectionCache INSTANCE = new ReflectionCache();
    }

    public static ReflectionCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Class.forName initializes the class either way; the flag only decides whether the cache is
     * read and filled.
     */
    private synchronized Class<?> loadClass(String name, Boolean initialize) throws ClassNotFoundException {
        if (initialize) {
            Class<?> cls = null;
            ClassInfo cachedClassInfo = this.getCachedClassInfo(name);
            if (cachedClassInfo != null) {
                cls = cachedClassInfo.clazz;
            } else {
                cls = Class.forName(name);
                this.cacheClass(name, new ClassInfo(cls, name));
            }
            return cls;
        } else {
            return Class.forName(name);
        }
    }

    private void cacheClass(String key, ClassInfo classInfo) {
        classInfoCache.put(key, classInfo);
    }

    private ClassInfo getCachedClassInfo(String cacheKey) {
        return classInfoCache.get(cacheKey);
    }

    private Method findMethod(Class<?> cls, String methodName, Class... paramTypes) throws NoSuchMethodException {
        // try the public methods first, then the declared ones up the class tree
        Method m = null;
        NoSuchMethodException getException = null;
        try {
            m = cls.getMethod(methodName, paramTypes);
        } catch (NoSuchMethodException nsmE) {
            getException = nsmE;
            Logger.d("ReflectionCache", nsmE.getMessage());
        }
        if (m == null) {
            m = findMethodInHierarchy(cls, methodName, paramTypes);
        }
        if (m == null && getException != null) {
            throw getException;
        }
        return m;
    }

    private Method findMethodInHierarchy(Class<?> cls, String methodName, Class... paramTypes) {
        Method m = null;
        // The search stops before Object, so methods declared only on Object are found just
        // through the public lookup.
        while (m == null && cls != Object.class) {
            try {
                m = cls.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException nsmE) {
                cls = cls.getSuperclass();
            }
        }
        return m;
    }

    Class<?> loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, true);
    }

    synchronized Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        ClassInfo classInfo = this.getCachedClassInfo(clazz.getName());
        if (classInfo != null) {
            Field f;
            f = classInfo.getCachedField(fieldName);
            if (f == null) {
                // getDeclaredField looks only at this class, not its superclasses, and a missing
                // field throws before anything is cached.
                f = clazz.getDeclaredField(fieldName);
                classInfo.addCachedField(fieldName, f);
            }
            return f;
        } else {
            Field f;
            f = fieldCache.get(fieldName);
            if (f == null) {
                f = clazz.getDeclaredField(fieldName);
                fieldCache.put(fieldName, f);
            }
            return f;
        }
    }

    synchronized Method getMethod(Class<?> cls, String methodName, Class... params) throws NoSuchMethodException {
        ClassInfo cachedClassInfo = this.getCachedClassInfo(cls.getName());
        Boolean isClassCached;
        if (cachedClassInfo != null) {
            isClassCached = true;
        } else {
            isClassCached = false;
        }
        int numParams = params.length;
        // The key is the name followed by each parameter's Class.toString(); e.g. getInt(String,
        // int) gives "getIntclass java.lang.Stringint".
        StringBuilder builder = new StringBuilder(methodName);
        for (int i = 0; i < numParams; i++) {
            builder.append(params[i].toString());
        }
        String methodSignature = builder.toString();
        if (isClassCached) {
            Method m = cachedClassInfo.getCachedMethod(methodSignature);
            if (m == null) {
                m = findMethod(cls, methodName, params);
                cachedClassInfo.addCachedMethod(methodSignature, m);
            }
            return m;
        } else {
            Method m = methodCache.get(methodSignature);
            if (m == null) {
                m = findMethod(cls, methodName, params);
                methodCache.put(methodSignature, m);
            }
            return m;
        }
    }
}
