/*
 * Runtime field annotation whose value tells DbInjectUtil whether to map that field to a column.
 */
package com.ixvivik.qihua.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBInject {
    boolean value();
}
