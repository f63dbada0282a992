/*
 * Checked exception that wraps an HTTP status; the code and reason are read from it when asked
 * for, and toString gives "HTTP <code> ERROR:<reason>".
 */
package com.dorbezo.android.http.common;

/**
 * @category 响应码异常类
 * 
 */
public class ResponseException extends Exception {
	private HttpStatus httpStatus;

	public ResponseException(HttpStatus httpStatus) {
		super();
		this.httpStatus = httpStatus;
	}

	public int statusCode() {
		return httpStatus.value();
	}

	public String reason() {
		return httpStatus.getReasonPhrase();
	}

	public HttpStatus httpStatus() {
		return this.httpStatus;
	}

	public String toString() {
		return "HTTP " + this.statusCode() + " ERROR:" + this.reason() + "";
	}
}
