/*
 * Registration surface handed to a Configure: binds types to instances, classes, providers or
 * annotation providers, and names to string values.
 */
package com.dorbezo.andinject;

import java.lang.annotation.Annotation;

import javax.inject.Provider;

public interface Builder {
    <T> void add(Class<T> type, T obj);

    <T> void add(Class<T> type);

    <T> void add(Class<T> type, Provider<T> provider);

    <T extends Annotation> void add(Class<T> type, AnnotationProvider<T> provider);

    <T> void add(String name, String value);
}
