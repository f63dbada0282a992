/*
 * Runtime type annotation naming the concrete class the injector instantiates, injects and reuses
 * for the annotated type.
 */
package com.dorbezo.andinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ImplementedBy {
    Class<?> value();
}
