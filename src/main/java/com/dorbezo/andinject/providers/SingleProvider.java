/*
 * Returns the one object given at construction on every get, never creating another.
 */
package com.dorbezo.andinject.providers;

import javax.inject.Provider;

/**
 * 返回单例对象
 */
public class SingleProvider<T> implements Provider<T> {
	T object;
	public SingleProvider(T object){
		this.object = object;
	}
	
	@Override
	public T get() {
		return object;
	}
}
