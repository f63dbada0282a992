/*
 * Process-wide holder of the Application that supplies its application context to the injection
 * framework. init must run before getInstance, which otherwise throws, and a later init replaces
 * the instance.
 */
package com.dorbezo.core;

import android.app.Application;
import android.content.Context;

import com.dorbezo.andinject.ContextProvider;

public class ApplicationHelper implements ContextProvider {
	
	private Application application;
	private static ApplicationHelper instance;
	
	private ApplicationHelper(Application application) {
		this.application = application;
	}
	
	public static void init(Application application) {
		instance = new ApplicationHelper(application);
	}
	
	public static ApplicationHelper getInstance() {
		if(instance == null) {
			throw new RuntimeException("The ApplicationHelper is not Initialization");
		}
		
		return instance;
	}

	@Override
	public Context getContext() {
		return application.getApplicationContext();
	}
}
