/*
 * Supplies the global Context by asking the ApplicationHelper singleton on every call to get.
 */
package com.dorbezo.andinject.providers;

import android.content.Context;

import com.dorbezo.core.ApplicationHelper;

import javax.inject.Provider;

/**
 * 全局Provider，返回Context
 */
public class ContextProvider implements Provider<Context> {

	@Override
	public Context get() {
		return ApplicationHelper.getInstance().getContext();
	}

}
