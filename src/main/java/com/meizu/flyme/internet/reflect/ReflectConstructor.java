/*
 * Creates an object reflectively through the declared constructor matching fixed parameter types,
 * and returns it wrapped in a Result instead of throwing.
 */
package com.meizu.flyme.internet.reflect;

import com.meizu.flyme.internet.Result;
import com.meizu.flyme.internet.log.Logger;

import java.lang.reflect.Constructor;

public class ReflectConstructor {

    private String TAG = "ReflectConstructor";
    private ReflectClass mReflectClass;
    private Class<?>[] mTypes;

    ReflectConstructor(ReflectClass cls, Class<?>... types) {
        this.mReflectClass = cls;
        this.mTypes = types;
    }

    @SuppressWarnings("unchecked")
    public <T> Result<T> newInstance(Object... args) {
        Result<T> result = new Result<>();
        Constructor<?> ctor;
        try {
            // The constructor is looked up again on every call. setAccessible lets non-public
            // constructors be used. Any failure, including arguments that don't fit mTypes, is
            // logged and leaves ok unset.
            ctor = this.mReflectClass.getRealClass().getDeclaredConstructor(this.mTypes);
            ctor.setAccessible(true);
            result.value = (T) ctor.newInstance(args);
            result.ok = true;
        } catch (Exception e) {
            Logger.e(TAG, "newInstance", e);
        }
        return result;
    }
}
