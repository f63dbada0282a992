/*
 * Tests create one server, call configure before each test, set status and body, make a request,
 * then read the recorded fields, and call stop when done. Every request overwrites all five
 * recorded fields, so only the latest request can be checked. The fields are volatile because the
 * handler runs on the server's own thread while the test thread reads them.
 */
package com.dorbezo.android.http;

import android.app.Application;

import com.dorbezo.andinject.AppContext;
import com.dorbezo.andinject.Builder;
import com.dorbezo.andinject.Configure;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A local HTTP server on 127.0.0.1 for the tests. It records the last request and answers with
 * the status and body set beforehand. Paths under /auth ask for Basic credentials first; every
 * answer sets the cookie "sid".
 */
class LocalServer {
	final HttpServer server;
	volatile int status = 200;
	volatile String body = "";
	volatile String method, uri, requestBody, authorization, cookie;

	LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Sets up the app as a test begins: the application, a fresh default request handler, and the
	 * "host" and "base" properties pointing at this server.
	 */
	void configure(Application app) {
		HttpInterface.setDefaultRequestHandler(null);
		AppContext.createInjector(new Configure() {
			@Override
			public void config(Builder builder) {
				builder.add("host", url());
				builder.add("base", url() + "/");
			}
		}, app);
	}

	void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		uri = exchange.getRequestURI().toString();
		requestBody = read(exchange.getRequestBody());
		authorization = exchange.getRequestHeaders().getFirst("Authorization");
		cookie = exchange.getRequestHeaders().getFirst("Cookie");
		exchange.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
		int code = status;
		// Any Authorization value at all passes, since its contents are never checked; only a
		// missing header on an /auth path forces 401 in place of the preset status.
		if (uri.startsWith("/auth") && authorization == null) {
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
			code = 401;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		// A length of -1 tells HttpServer no body follows, used for HEAD and for an empty body
		// such as the default "".
		boolean noBody = method.equals("HEAD") || bytes.length == 0;
		exchange.sendResponseHeaders(code, noBody ? -1 : bytes.length);
		if (!noBody) {
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// The loop stops once read returns -1 at the end of the stream, or 0.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
