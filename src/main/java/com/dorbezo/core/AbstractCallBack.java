/*
 * Base callback that reads its model type T from the subclass's generic superclass and caches it;
 * the default hooks do nothing, and exceptions are only logged.
 */
package com.dorbezo.core;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class AbstractCallBack<T> implements CallBack<T> {
	
	private Type genType;
	
	public Type genArgType() {
		if(genType == null) {
			Type superClass = getClass().getGenericSuperclass();
			// Needs a direct subclass with a concrete argument: new AbstractCallBack<User>(){}
			// yields User, while a raw subclass fails this cast.
			genType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
		}
		return genType;
	}
	
	public void onPreExecute() {}
	public void onPostExecute() {}

	@Override
	public void onException(Exception e) {
		Log.e("CallBack", e.getMessage(), e);
	}
}
