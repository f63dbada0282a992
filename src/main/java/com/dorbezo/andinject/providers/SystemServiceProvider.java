/*
 * Looks up an Android system service through the injected Context by the name given at
 * construction, casting it unchecked to T.
 */
package com.dorbezo.andinject.providers;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;

public class SystemServiceProvider<T> implements Provider<T> {
	@Inject Context context;
	String serviceName;

	public SystemServiceProvider(String serviceName) {
		this.serviceName = serviceName;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T get() {
		return (T) context.getSystemService(serviceName);
	}
}
