/*
 * Each call loads the class and finds the member through the ReflectionCache singleton, makes it
 * accessible, then invokes, reads or writes it with a null receiver, so only static members work.
 * Failures are not caught here; they reach the caller as declared exceptions.
 */
package com.lanrera.android.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Static members of classes named by string, through {@link ReflectionCache}.
 */
public class ReflectHelper {

    /**
     * Calls a static method whose parameter types are the classes of args (none when args is
     * null).
     */
    public static Object invokeStatic(String className, String methodName, Object[] args) throws Exception {
        Class<?>[] types = null;
        if (args != null) {
            types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                // Every element must be non-null, since its runtime class is read; these exact
                // classes are what the method lookup is given.
                types[i] = args[i].getClass();
            }
        }
        return invokeStatic(className, methodName, types, args);
    }

    public static Object invokeStatic(String className, String methodName, Class<?>[] types, Object[] args) throws Exception {
        ReflectionCache cache = ReflectionCache.getInstance();
        Class<?> cls = cache.loadClass(className);
        // Null types become an empty array, so the lookup asks for the no-parameter method.
        Method method = cache.getMethod(cls, methodName, types == null ? new Class<?>[0] : types);
        method.setAccessible(true);
        // An exception thrown by the target method arrives wrapped, as Method.invoke does.
        return method.invoke(null, args == null ? new Object[0] : args);
    }

    public static Object getStaticField(String className, String fieldName) throws Exception {
        Field field = staticField(className, fieldName);
        return field.get(null);
    }

    public static void setStaticField(String className, String fieldName, Object value) throws Exception {
        Field field = staticField(className, fieldName);
        field.set(null, value);
    }

    private static Field staticField(String className, String fieldName) throws Exception {
        ReflectionCache cache = ReflectionCache.getInstance();
        Field field = cache.getField(cache.loadClass(className), fieldName);
        field.setAccessible(true);
        return field;
    }
}
