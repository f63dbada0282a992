package com.dorbezo.android.http;

import com.dorbezo.andinject.ProvidedBy;

/**
 * 根据{@link HttpServiceProvider}注入
 */
@ProvidedBy(HttpServiceProvider.class)
public interface HttpService{
	
}
