/*
 * Field annotation kept at runtime, so mapping code can read the column name and constraints by
 * reflection. Every attribute has a default, so a bare @Column is valid.
 */
package com.meizu.flyme.internet.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a table column; an empty name uses the field's name in underscores.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name() default "";

    boolean notNull() default false;

    boolean primaryKey() default false;

    boolean unique() default false;

    String foreignKey() default "";

    String check() default "";

    String defaultValue() default "";
}
