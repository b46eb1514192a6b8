/*
 * Method annotation kept at runtime, so the limit can be read by reflection. threshold has no
 * default and must be given; tag and interval may be left out.
 */
package com.meizu.flyme.internet.security.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Limits how often a method may be invoked: at most threshold calls per interval milliseconds, counted under tag
 * (the method's name when empty). See InterfaceInterceptor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Interceptor {
    String tag() default "";

    int threshold();

    long interval() default 0;
}
