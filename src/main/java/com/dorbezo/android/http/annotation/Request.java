/*
 * Runtime method annotation that holds a request value and an HTTP method; reflection can read
 * both while the app runs, and unset members fall back to their defaults.
 */
package com.dorbezo.android.http.annotation;

import com.dorbezo.android.http.common.HttpMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @category http请求设置注解类，参数method表示http请求方式
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Request {
	String value() default "{_}";
	HttpMethod method() default HttpMethod.GET;  //请求方式 默认为GET方式，支持GET/POST/OPTIONS/HEAD/PUT/DELETE/TRACE请求
}
