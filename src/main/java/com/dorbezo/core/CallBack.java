/*
 * Receives a finished model, or the exception that stopped it.
 */
package com.dorbezo.core;

public interface CallBack<T> {
	void call(T model);
	void onException(Exception e) throws Exception;
}
