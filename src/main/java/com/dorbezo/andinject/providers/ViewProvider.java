/*
 * Finds a View for an injected field: set records the injection point and the Activity or View
 * holding the field, and get looks up an id resource named by the annotation or, without one, by
 * the field name, then searches that holder for it.
 */
package com.dorbezo.andinject.providers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.dorbezo.andinject.PowerProvider;
import com.dorbezo.andinject.internal.InjectPoint;

import javax.inject.Inject;

/**
 * <p>根据标签名，注入页面View,如果没有加标签，可以不写标签名
 */
public class ViewProvider implements PowerProvider<View> {
	@Inject private Context context;
	private Object content;
	private InjectPoint injectPoint;
	
	@Override
	public void set(InjectPoint injectPoint, Object target) {
		this.injectPoint = injectPoint;
		this.content = target;
	}

	@Override
	public View get() {
		Resources res = context.getResources();
		
		String id = injectPoint.getAnnotationName();
		id = id == null ? injectPoint.getFieldName() : id;
		// The id is looked up in the application's own package under the resource type id.
		id = res.getIdentifier(id, "id", context.getPackageName()) + "";

		if (content instanceof Activity) {
			return ((Activity) content).findViewById(Integer.valueOf(id));
		} else if (content instanceof View) {
			return ((View) content).findViewById(Integer.valueOf(id));
		}
		// A holder that is neither an Activity nor a View yields null.
		return null;
	}

}
