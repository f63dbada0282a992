/*
 * AsyncTask base that hands its result to an AbstractCallBack. Subclasses record a failure through
 * onException while working; onPostExecute then calls call or onException, followed by the
 * callback's onPostExecute.
 */
package com.dorbezo.core;

import android.os.AsyncTask;

import java.lang.reflect.Type;

public abstract class CallBackAsyncTask<T> extends AsyncTask<Object, Integer, T> {

	protected AbstractCallBack<T> callback;
	private Exception e;
	
	public CallBackAsyncTask(AbstractCallBack<T> callBack) {
		callback = callBack;
	}
	
	protected Type returnType() {
		return callback.genArgType();
	}
	
	@Override
	protected void onPostExecute(T result) {
		if(e == null) {
			callback.call(result);
		}
		else {
			callback.onException(e);
			e = null;
		}
		
		callback.onPostExecute();
	}
	
	protected void onException(Exception e) {
		this.e = e;
	}
}
