/*
 * An immutable pair, set once in the constructor, of a class and the object its members are
 * reached on.
 */
package com.meizu.flyme.internet.reflect;

/**
 * A class and the receiver its fields and methods are reached on (null for static members).
 */
public class ReflectClass {
    private final Class<?> mRealClass;
    private final Object mReceiver;

    public ReflectClass(Class<?> realClass, Object receiver) {
        this.mRealClass = realClass;
        this.mReceiver = receiver;
    }

    public Class<?> getRealClass() {
        return mRealClass;
    }

    public Object getReceiver() {
        return mReceiver;
    }
}
