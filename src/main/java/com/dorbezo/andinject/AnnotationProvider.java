/*
 * Supplies values for fields whose type carries annotation A; the injector passes it the injection
 * point and target before calling get.
 */
package com.dorbezo.andinject;

import com.dorbezo.andinject.internal.InjectPoint;

import java.lang.annotation.Annotation;

import javax.inject.Provider;

public interface AnnotationProvider<A extends Annotation> extends Provider<Object>, InjectPointRequired {
    void set(InjectPoint point,Object obj);
    Class<A> getAnnotationType();

}
