// Stand-in for com.mason.meizu.reflect.RClass (Meizu's reflection helper): a class's constructors, static fields and static methods by name.
package com.mason.meizu.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Arguments are given as pairs: a parameter type followed by its value, e.g. (Context.class, context, int.class, 5).
 */
public class RClass {
    private final Class<?> mClass;

    public RClass(Class<?> clazz) {
        mClass = clazz;
    }

    public RClass(String className) throws ClassNotFoundException {
        this(Class.forName(className));
    }

    public Object newInstance(Object... typesAndValues) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException, InstantiationException {
        Constructor<?> constructor = mClass.getDeclaredConstructor(types(typesAndValues));
        constructor.setAccessible(true);
        return constructor.newInstance(values(typesAndValues));
    }

    public Field getField(String name) throws NoSuchFieldException {
        return findField(mClass, name);
    }

    public Object getValue(String name) throws NoSuchFieldException, IllegalAccessException {
        return getField(name).get(null);
    }

    public Object execute(String name, Object... typesAndValues) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        return findMethod(mClass, name, types(typesAndValues)).invoke(null, values(typesAndValues));
    }

    static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }

    static Method findMethod(Class<?> clazz, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return clazz.getMethod(name, types);
    }

    static Class<?>[] types(Object[] typesAndValues) {
        Class<?>[] types = new Class<?>[typesAndValues == null ? 0 : typesAndValues.length / 2];
        for (int i = 0; i < types.length; i++) {
            types[i] = (Class<?>) typesAndValues[2 * i];
        }
        return types;
    }

    static Object[] values(Object[] typesAndValues) {
        Object[] values = new Object[typesAndValues == null ? 0 : typesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = typesAndValues[2 * i + 1];
        }
        return values;
    }
}
