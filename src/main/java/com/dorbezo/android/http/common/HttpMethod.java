/*
 * The seven HTTP verbs a Request annotation can name.
 */
package com.dorbezo.android.http.common;

/**
 * @category 请求-http请求方式
 * 
 */
public enum HttpMethod {
	GET,
	POST,
	HEAD,
	OPTIONS,
	PUT,
	DELETE,
	TRACE
}
