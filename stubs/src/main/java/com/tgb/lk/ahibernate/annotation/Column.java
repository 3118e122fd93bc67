/*
 * Small replacement, written for this project, for the ahibernate ORM library (not available).
 * It maps annotated entity classes onto android.database.sqlite tables.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column. Fields without it are not stored. length > 0 declares a text column
 * as VARCHAR(length).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    int length() default 0;
}
