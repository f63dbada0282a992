package com.dorbezo.core.anntions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface as an HTTP service. value is its URL: absolute, or relative to the "base"
 * property, and may hold {name} variables; empty means none.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Service {
	String value() default "";
}
