/*
 * Keeps a loaded class with maps of methods and fields already found, so a repeated reflective
 * lookup can reuse them. Methods are keyed by whatever signature string the caller builds, fields
 * by name, and a miss returns null.
 */
package com.lanrera.android.utils.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A loaded class with the methods and fields looked up on it so far.
 */
class ClassInfo {
    final Class<?> clazz;
    final String name;
    private final HashMap<String, Method> methods = new HashMap<>();
    private final HashMap<String, Field> fields = new HashMap<>();

    ClassInfo(Class<?> clazz, String name) {
        this.clazz = clazz;
        this.name = name;
    }

    Method getCachedMethod(String signature) {
        return methods.get(signature);
    }

    void addCachedMethod(String signature, Method method) {
        methods.put(signature, method);
    }

    Field getCachedField(String fieldName) {
        return fields.get(fieldName);
    }

    void addCachedField(String fieldName, Field field) {
        fields.put(fieldName, field);
    }
}
