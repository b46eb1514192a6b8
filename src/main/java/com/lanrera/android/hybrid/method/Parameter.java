/*
 * Names the request-JSON key that fills a handler-method parameter; parseParameters looks the key
 * up and converts its value to the parameter's type.
 */
package com.lanrera.android.hybrid.method;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注解了HandlerMethod的方法的参数
 * 参数名为HandlerMethod方法中JavaScript对应的参数名
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Parameter {
    String value();
}
