// Stand-in for com.mason.meizu.reflect.RInstance (Meizu's reflection helper): an object's fields and methods by name.
package com.mason.meizu.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fields and methods are looked up from the given class (or the object's own class) up through its superclasses.
 */
public class RInstance {
    private final Class<?> mClass;
    private final Object mInstance;

    public RInstance(Object instance) {
        this(instance.getClass(), instance);
    }

    public RInstance(Class<?> clazz, Object instance) {
        mClass = clazz;
        mInstance = instance;
    }

    public Object getValue(String name) throws NoSuchFieldException, IllegalAccessException {
        return RClass.findField(mClass, name).get(mInstance);
    }

    public void setValue(String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        RClass.findField(mClass, name).set(mInstance, value);
    }

    public Method getMethod(String name, Class<?>... types) throws NoSuchMethodException {
        return RClass.findMethod(mClass, name, types);
    }

    public Object execute(String name, Object... typesAndValues) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        return getMethod(name, RClass.types(typesAndValues)).invoke(mInstance, RClass.values(typesAndValues));
    }
}
