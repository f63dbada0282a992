/*
 * Supplies a client proxy for a field whose type carries @Service: set records the field's target
 * type, and get builds a new HttpInterface proxy for that type with the injected Context.
 * getAnnotationType tells the injector which annotation this provider serves, and set must run
 * before get.
 */
package com.dorbezo.android.http;

import android.content.Context;

import com.dorbezo.andinject.AnnotationProvider;
import com.dorbezo.andinject.PowerProvider;
import com.dorbezo.andinject.internal.InjectPoint;
import com.dorbezo.core.anntions.Service;

import javax.inject.Inject;

/**
 * @see HttpService
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HttpServiceProvider implements AnnotationProvider<Service>,PowerProvider<Object> {
	@Inject Context context;
	private Class type;
	
	@Override
	public Object get() {
		return HttpInterface.proxy(context, type);
	}

	@Override
	public void set(InjectPoint target, Object annotation) {
		type = target.getTargetType();
	}

	@Override
	public Class<Service> getAnnotationType() {
		return Service.class;
	}
}
