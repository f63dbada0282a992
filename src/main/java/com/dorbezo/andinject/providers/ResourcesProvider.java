package com.dorbezo.andinject.providers;

import android.content.Context;
import android.content.res.Resources;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * 全局Provider，返回Resources
 */
public class ResourcesProvider implements Provider<Resources> {
	@Inject Context context;
	@Override
	public Resources get() {
		return context.getResources();
	}
}
