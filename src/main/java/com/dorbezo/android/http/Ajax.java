/*
 * Runs one-off HTTP calls on a background task and hands the decoded result to a callback. All
 * four verbs share one static client and one static result resolver. Each builds its request
 * inside CallBackAsyncTask.doInBackground, rejects any status other than OK after draining the
 * body, and converts the entity for the callback. Failures go to onException and the task returns
 * null. POST and PUT send the map as a URL-encoded form, while GET and DELETE send only the URL.
 */
package com.dorbezo.android.http;

import com.dorbezo.android.http.common.DefaultHttpResultResolver;
import com.dorbezo.android.http.common.HttpResultResolver;
import com.dorbezo.android.http.common.HttpStatus;
import com.dorbezo.android.http.common.NameValuePairConverter;
import com.dorbezo.android.http.common.ResponseException;
import com.dorbezo.core.AbstractCallBack;
import com.dorbezo.core.CallBackAsyncTask;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Ajax {

	/**
	 * Shared by every call and exposed through getHttpClient, so settings changed on it apply to
	 * all later requests.
	 */
	private static AbstractHttpClient httpClient = new DefaultHttpClient();
	private static HttpResultResolver httpResultResolver = new DefaultHttpResultResolver();
	
	public static AbstractHttpClient getHttpClient() {
		return httpClient;
	}

	public static <T> void GET(final String url, AbstractCallBack<T> callback) {
		new CallBackAsyncTask<T>(callback) {

			@SuppressWarnings("unchecked")
			@Override
			protected T doInBackground(Object... args) {
				try {
					HttpResponse response = httpClient.execute(new HttpGet(url));
					int statusCode = response.getStatusLine().getStatusCode();
					// Consuming the entity releases the connection before the error is raised, so
					// the shared client can reuse it.
					if (HttpStatus.OK.value() != statusCode) {
						EntityUtils.consume(response.getEntity());
						throw new ResponseException(HttpStatus.valueOf(statusCode));
					}
					// The resolver converts the entity according to returnType() of the task; the
					// unchecked cast hands that object to the callback as T.
					return (T) httpResultResolver.dispose(returnType(), response.getEntity());
				} catch (Exception e) {
					// The status check sits inside the try, so a non-OK status reaches the
					// callback as a ResponseException and the task yields null.
					onException(e);
					return null;
				}
			}
		}.execute();
	}

	public static <T> void POST(final String url, final Map<String, Object> params, AbstractCallBack<T> callback) {
		new CallBackAsyncTask<T>(callback) {

			@SuppressWarnings("unchecked")
			@Override
			protected T doInBackground(Object... args) {
				try {
					
					HttpPost httpPost = new HttpPost(url);
					// NameValuePairConverter turns the map into name/value pairs for the form
					// body.
					List<NameValuePair> param = new NameValuePairConverter(params, "").getValues();
					// No charset is passed, so the entity uses the library's default charset,
					// unlike HttpInterface, which passes UTF-8.
					httpPost.setEntity(new UrlEncodedFormEntity(param)); 
					
					HttpResponse response = httpClient.execute(httpPost);
					int statusCode = response.getStatusLine().getStatusCode();
					if (HttpStatus.OK.value() != statusCode) {
						EntityUtils.consume(response.getEntity());
						throw new ResponseException(HttpStatus.valueOf(statusCode));
					}
					return (T) httpResultResolver.dispose(returnType(), response.getEntity());
				} catch (Exception e) {
					onException(e);
					return null;
				}
			}
		}.execute();
	}
	
	public static <T> void PUT(final String url, final Map<String, Object> params, AbstractCallBack<T> callback) {
		
		new CallBackAsyncTask<T>(callback) {

			@SuppressWarnings("unchecked")
			@Override
			protected T doInBackground(Object... args) {
				try {
					
					HttpPut httpPut = new HttpPut(url);
					// PUT builds its body exactly as POST does; only the request class differs.
					List<NameValuePair> param = new NameValuePairConverter(params, "").getValues();
					httpPut.setEntity(new UrlEncodedFormEntity(param)); 
					
					HttpResponse response = httpClient.execute(httpPut);
					int statusCode = response.getStatusLine().getStatusCode();
					if (HttpStatus.OK.value() != statusCode) {
						EntityUtils.consume(response.getEntity());
						throw new ResponseException(HttpStatus.valueOf(statusCode));
					}
					return (T) httpResultResolver.dispose(returnType(), response.getEntity());
				} catch (Exception e) {
					onException(e);
					return null;
				}
			}
		}.execute();
	}

	public static <T> void DELETE(final String url, AbstractCallBack<T> callback) {
		
		new CallBackAsyncTask<T>(callback) {

			@SuppressWarnings("unchecked")
			@Override
			protected T doInBackground(Object... args) {
				try {
					
					// DELETE carries no body, so any data must already be in the URL.
					HttpResponse response = httpClient.execute(new HttpDelete(url));
					int statusCode = response.getStatusLine().getStatusCode();
					if (HttpStatus.OK.value() != statusCode) {
						EntityUtils.consume(response.getEntity());
						throw new ResponseException(HttpStatus.valueOf(statusCode));
					}
					return (T) httpResultResolver.dispose(returnType(), response.getEntity());
				} catch (Exception e) {
					onException(e);
					return null;
				}
			}
		}.execute();
		
	}

}
