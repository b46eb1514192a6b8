/*
 * Reads and writes one named field reflectively, on the class and receiver held by a ReflectClass,
 * and reports success through a Result rather than exceptions. Both set and get resolve the field
 * through getField on every call.
 */
package com.meizu.flyme.internet.reflect;

import com.meizu.flyme.internet.Result;
import com.meizu.flyme.internet.log.Logger;

import java.lang.reflect.Field;

public class ReflectField {

    private String TAG = "ReflectField";

    private ReflectClass mReflectClass;
    private String mFieldName;

    ReflectField(ReflectClass cls, String fieldName) {
        this.mReflectClass = cls;
        this.mFieldName = fieldName;
    }

    /**
     * getDeclaredField finds only fields declared directly on that class, not inherited ones.
     * Turning off access checks lets private fields be read and written.
     */
    private Field getField() throws ClassNotFoundException, NoSuchFieldException {
        Class<?> realClass = this.mReflectClass.getRealClass();
        Field field = realClass.getDeclaredField(this.mFieldName);
        field.setAccessible(true);
        return field;
    }

    @SuppressWarnings("unchecked")
    public <T> Result<T> set(T value) {
        Result<T> result = new Result<>();
        try {
            Field field = getField();
            field.set(this.mReflectClass.getReceiver(), value);
            // The value is copied into the result only after the write succeeds, so a failed set
            // returns neither the value nor ok.
            result.value = value;
            result.ok = true;
        } catch (Exception e) {
            Logger.e(TAG,"set",e);
        }
        return result;
    }

    public <T> Result<T> get() {
        Result<T> result = new Result<>();
        try {
            Field field = getField();
            // The cast to T is unchecked, so a wrong T fails only where the caller uses the value.
            result.value = (T) field.get(this.mReflectClass.getReceiver());
            result.ok = true;
        } catch (Exception e) {
            Logger.e(TAG,"get",e);
        }
        return result;
    }
}
