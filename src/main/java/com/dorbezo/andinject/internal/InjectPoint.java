/*
 * Describes one @Inject field: its declaring class, field type, name and optional @Named value,
 * all read once from the Field.
 */
package com.dorbezo.andinject.internal;

import java.lang.reflect.Field;

import javax.inject.Named;

public class InjectPoint {
    private Class<?> declaringType;
    private Class targetType;
    private String fieldName;
    private String annotationName;

    public Field getField() {
        return field;
    }

    private Field field;

    InjectPoint(Class declaringType, Field field) {
        this.declaringType = declaringType;
        this.field = field;
        targetType = field.getType();
        fieldName = field.getName();
        // Without @Named, annotationName stays null and DefaultInjector uses the provider for the
        // field's type, even for Strings.
        if (field.getAnnotation(Named.class) != null) {
            annotationName = field.getAnnotation(Named.class).value();
        }

    }


    public Class<?> getDeclaringType() {
        return declaringType;
    }

    public Class getTargetType() {
        return targetType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getAnnotationName() {
        return annotationName;
    }

}
