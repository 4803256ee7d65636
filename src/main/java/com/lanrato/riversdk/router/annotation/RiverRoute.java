/*
 * Annotation that carries a route path for a class.
 */
package com.lanrato.riversdk.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers a class (e.g. an AuthHandler) under a route path, read at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RiverRoute {

    /**
     * Required and without a default, so every annotated class must name its path.
     */
    String path();
}
