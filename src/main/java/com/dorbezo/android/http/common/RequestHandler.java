/*
 * Hooks around one HTTP call: adjust parameters before sending, pick the entity from the response,
 * and handle or rethrow failures.
 */
package com.dorbezo.android.http.common;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public interface RequestHandler {
	void beforeRequest(List<NameValuePair> params);
	HttpEntity onResponse(HttpResponse response);
	void onException(Exception e) throws Exception;
}
