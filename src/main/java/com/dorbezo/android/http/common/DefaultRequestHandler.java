/*
 * Default request hooks: parameters pass unchanged, the response entity is returned as it is, and
 * an unknown host while offline shows a short toast instead of an error.
 */
package com.dorbezo.android.http.common;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dorbezo.util.NetWorkUtil;

import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class DefaultRequestHandler implements RequestHandler {

	protected Context context;
	protected Handler handler;

	public DefaultRequestHandler(Context context) {
		this.context = context;
		// Handler() binds to the looper of the constructing thread, and doInUiThread posts there,
		// so the toast runs on whichever thread built this object.
		this.handler = new Handler();
	}

	@Override
	public void beforeRequest(List<NameValuePair> params) {
	}
	
	@Override
	public HttpEntity onResponse(HttpResponse response) {
		return response.getEntity();
	}

	@Override
	public void onException(Exception e) throws Exception {
		if (e instanceof UnknownHostException) {
			if (!NetWorkUtil.isConnected(context)) {
				doInUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "网络连接不可用", Toast.LENGTH_SHORT)
								.show();
					}
				});
				return;
			}
		}
		// Every other exception, including an unknown host while the device is connected, goes
		// back to the caller.
		throw e;
	}

	protected void doInUiThread(Runnable runnable) {
		handler.post(runnable);
	}

}
