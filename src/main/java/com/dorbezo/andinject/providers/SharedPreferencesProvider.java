/*
 * Supplies a private SharedPreferences file whose name comes from the injection point; set must
 * run before get, because get reads name.
 */
package com.dorbezo.andinject.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorbezo.andinject.InjectPointRequired;
import com.dorbezo.andinject.internal.InjectPoint;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * 注入本地化配置
 */
public class SharedPreferencesProvider implements Provider<SharedPreferences>, InjectPointRequired {
	private String name;
	@Inject private Context context;

	@Override
	public SharedPreferences get() {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Override
	public void set(InjectPoint injectPoint, Object target) {
		String named = injectPoint.getAnnotationName();
		// An annotation name wins, and the field name is the fallback, so an unannotated field
		// named settings opens the file settings.
		name = named == null ? injectPoint.getFieldName() : named;
	}

}
