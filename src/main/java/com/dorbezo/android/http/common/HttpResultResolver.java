/*
 * Converts a response entity into an object of the requested return type.
 */
package com.dorbezo.android.http.common;

import java.lang.reflect.Type;

import org.apache.http.HttpEntity;

/**
 * @category http请求的结果转换器接口
 * 
 */
public interface HttpResultResolver {
	Object dispose(Type returnType, HttpEntity response);
}
