/*
 * Runtime type annotation naming a Provider class; the injector builds it with its no-arg
 * constructor to supply the annotated type.
 */
package com.dorbezo.andinject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Provider;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ProvidedBy {
    Class<? extends Provider<?>> value();
}
