package com.lanrera.android.hybrid.data.crossprocess;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *            <p>
 *            <b>context：</b>  field can be get by {@link ValueProvider#fetchValue(android.content.Context, String, String, String)}<br>
 *            </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface CrossProcessField {
}
