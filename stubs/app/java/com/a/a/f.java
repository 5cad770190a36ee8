/*
 * Part of the stand-in for the outside ORM library, which can't be had here: marks the field that
 * is the table's primary key.
 */
package com.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface f {
}
