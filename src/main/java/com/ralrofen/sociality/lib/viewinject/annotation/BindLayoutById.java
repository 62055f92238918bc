/*
 * Annotation, kept at run time, that an activity class carries to name as a string the layout it
 * shows.
 */
package com.ralrofen.sociality.lib.viewinject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the layout resource an activity shows.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindLayoutById {
    String layoutId();
}
