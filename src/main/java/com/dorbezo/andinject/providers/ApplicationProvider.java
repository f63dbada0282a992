/*
 * Supplies the Application by casting the injected Context's application context, so context must
 * be injected before get runs.
 */
package com.dorbezo.andinject.providers;

import android.app.Application;
import android.content.Context;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * 全局Provider，返回Application
 */
public class ApplicationProvider implements Provider<Application> {
	@Inject Context context;
	@Override
	public Application get() {
		return (Application) context.getApplicationContext();
	}
}
