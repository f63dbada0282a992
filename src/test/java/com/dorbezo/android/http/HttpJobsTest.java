package com.dorbezo.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.dorbezo.andinject.AppContext;
import com.dorbezo.android.http.annotation.Name;
import com.dorbezo.android.http.annotation.Request;
import com.dorbezo.android.http.common.DefaultHttpResultResolver;
import com.dorbezo.android.http.common.DefaultRequestHandler;
import com.dorbezo.android.http.common.HttpMethod;
import com.dorbezo.android.http.common.ResponseException;
import com.dorbezo.core.AbstractCallBack;
import com.dorbezo.core.anntions.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 10: the HTTP part, as an app calls it, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
	@Service("{host}/users")
	public interface UserApi {
		@Request(value = "{0}", method = HttpMethod.PUT)
		User update(long id, @Name("user") User user);

		void find(@Name("q") String q, AbstractCallBack<User> callback);

		String missing() throws ResponseException;
	}

	@Service("users")
	public interface BaseApi {
		String all();
	}

	@Service("{host}/auth")
	public interface SecureApi {
		String me() throws ResponseException;
	}

	@Service("http://nohost.invalid/api")
	public interface OfflineApi {
		String all();
	}

	public interface InjectedApi extends HttpService {
		String all();
	}

	public static class Screen {
		@Inject BaseApi base;
		@Inject InjectedApi injected;
	}

	LocalServer server;
	Context context;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		context = RuntimeEnvironment.getApplication();
		server.configure((Application) context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until the callback has recorded its last event. */
	static void awaitCallback(List<String> events) throws InterruptedException {
		for (int i = 0; i < 500 && !events.contains("post"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Records each callback event; subclass it with a fixed type, as in new Recorder<User>(events) {}. */
	static class Recorder<T> extends AbstractCallBack<T> {
		final List<String> events;

		Recorder(List<String> events) {
			this.events = events;
		}

		@Override
		public void onPreExecute() {
			events.add("pre");
		}

		@Override
		public void call(T model) {
			boolean main = Looper.myLooper() == Looper.getMainLooper();
			events.add((model instanceof User ? ((User) model).getName() : String.valueOf(model)) + (main ? "@main" : ""));
		}

		@Override
		public void onException(Exception e) {
			events.add("error:" + e);
		}

		@Override
		public void onPostExecute() {
			events.add("post");
		}
	}

	@Test
	public void synchronousCallsBuildTheRequestAndConvertTheBody() {
		server.body = "{\"name\":\"Bob\",\"born\":86400000}";
		UserApi api = HttpInterface.proxy(UserApi.class);
		User user = api.update(7, new User("Ann", new Date(1000), Arrays.asList("a", "b")));

		assertEquals("PUT", server.method);
		assertEquals("/users/7?_method=PUT", server.uri);
		assertEquals("user.name=Ann&user.born=1000&user.tags%5B0%5D=a&user.tags%5B1%5D=b", server.requestBody);
		assertEquals("Bob", user.getName());
		assertEquals(86400000L, user.getBorn().getTime());

		server.body = "all users";
		assertEquals("all users", HttpInterface.proxy(context, BaseApi.class).all());
		assertEquals("/users/all?_method=GET", server.uri);

		final List<String> sent = new ArrayList<String>();
		DefaultHttpClient client = new DefaultHttpClient();
		client.addRequestInterceptor((request, httpContext) -> sent.add(request.getRequestLine().getUri()));
		HttpInterface<BaseApi> configured = new HttpInterface<BaseApi>(context, BaseApi.class);
		configured.setHttpClient(client);
		assertEquals("all users", configured.getTarget().all());
		assertEquals(Arrays.asList("/users/all?_method=GET"), sent);
	}

	@Test
	public void injectedServiceFieldsCallTheServer() {
		AppContext.registerDefaultInjector((Application) context);
		Screen screen = AppContext.getDefaultInjector().inject(new Screen());
		server.body = "listed";
		assertEquals("listed", screen.base.all());
		assertEquals("/users/all?_method=GET", server.uri);
		assertEquals("listed", screen.injected.all());
		assertEquals("/com.dorbezo.android.http.httpjobstest$injectedapi/all?_method=GET", server.uri);
	}

	@Test
	public void asynchronousCallsReportOnTheMainThread() throws Exception {
		UserApi api = HttpInterface.proxy(UserApi.class);
		List<String> events = new ArrayList<String>();
		server.body = "{\"name\":\"Ann\"}";
		api.find("an", new Recorder<User>(events) {});
		awaitCallback(events);
		assertEquals(Arrays.asList("pre", "Ann@main", "post"), events);
		assertEquals("/users/find?_method=GET&q=an", server.uri);

		events.clear();
		server.status = 404;
		api.find("an", new Recorder<User>(events) {});
		awaitCallback(events);
		assertEquals(Arrays.asList("pre", "error:HTTP 404 ERROR:Not Found", "post"), events);
	}

	@Test
	public void errorsAreThrownShownOrHandedToTheRequestHandler() throws Exception {
		server.status = 404;
		try {
			HttpInterface.proxy(UserApi.class).missing();
			fail();
		} catch (ResponseException e) {
			assertEquals("HTTP 404 ERROR:Not Found", e.toString());
		}

		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		assertNull(HttpInterface.proxy(OfflineApi.class).all());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());

		final List<String> calls = new ArrayList<String>();
		HttpInterface.setDefaultRequestHandler(new DefaultRequestHandler(context) {
			@Override
			public void beforeRequest(List<NameValuePair> params) {
				calls.add("before");
			}

			@Override
			public HttpEntity onResponse(HttpResponse response) {
				calls.add("response");
				return super.onResponse(response);
			}

			@Override
			public void onException(Exception e) {
				calls.add("exception:" + e);
			}
		});
		server.status = 200;
		server.body = "fine";
		assertEquals("fine", HttpInterface.proxy(BaseApi.class).all());
		server.status = 500;
		assertNull(HttpInterface.proxy(BaseApi.class).all());
		assertEquals(Arrays.asList("before", "response", "before", "exception:HTTP 500 ERROR:Internal Server Error"), calls);
	}

	@Test
	public void credentialsAnswerTheChallengeAndCookiesComeBack() throws Exception {
		server.body = "ok";
		HttpInterface.setDefaultAuth(context, "ann", "secret");
		assertEquals("ok", HttpInterface.proxy(SecureApi.class).me());
		assertEquals("Basic YW5uOnNlY3JldA==", server.authorization);
		assertEquals("ann", context.getSharedPreferences("http_credentials", Context.MODE_PRIVATE).getString("name", null));

		HttpInterface.proxy(BaseApi.class).all();
		assertEquals("sid=s1", server.cookie);
		HttpInterface.clearDefaultAuth();
		HttpInterface.proxy(BaseApi.class).all();
		assertNull(server.cookie);
		try {
			HttpInterface.proxy(SecureApi.class).me();
			fail();
		} catch (ResponseException e) {
			assertEquals("HTTP 401 ERROR:Unauthorized", e.toString());
		}
	}

	@Test
	public void ajaxDeliversTheBodyOrTheError() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", "Ann");
		String url = server.url() + "/ajax";
		String[] verbs = {"GET", "POST", "PUT", "DELETE"};
		for (String verb : verbs) {
			List<String> events = new ArrayList<String>();
			server.body = "{\"name\":\"" + verb + "\"}";
			AbstractCallBack<User> callback = new Recorder<User>(events) {};
			if (verb.equals("GET")) Ajax.GET(url, callback);
			if (verb.equals("POST")) Ajax.POST(url, params, callback);
			if (verb.equals("PUT")) Ajax.PUT(url, params, callback);
			if (verb.equals("DELETE")) Ajax.DELETE(url, callback);
			awaitCallback(events);
			assertEquals(Arrays.asList(verb + "@main", "post"), events);
			assertEquals(verb, server.method);
			assertEquals(verb.startsWith("P") ? "name=Ann" : "", server.requestBody);
		}

		List<String> events = new ArrayList<String>();
		server.status = 403;
		Ajax.GET(url, new Recorder<String>(events) {});
		awaitCallback(events);
		server.status = 200;
		server.body = "again";
		Ajax.GET(url, new Recorder<String>(events) {});
		events.remove("post");
		awaitCallback(events);
		assertEquals(Arrays.asList("error:HTTP 403 ERROR:Forbidden", "again@main", "post"), events);
	}

	@Test
	public void jsonWritesDatesAsEpochMillis() {
		String json = DefaultHttpResultResolver.ConvertToJson(new User("Ann", new Date(1234), Collections.singletonList("x")));
		assertEquals("{\"name\":\"Ann\",\"born\":1234,\"tags\":[\"x\"]}", json);
	}
}
