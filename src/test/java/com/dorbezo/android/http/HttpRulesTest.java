package com.dorbezo.android.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.dorbezo.android.http.annotation.Name;
import com.dorbezo.android.http.annotation.Request;
import com.dorbezo.android.http.common.DefaultHttpResultResolver;
import com.dorbezo.android.http.common.HttpMethod;
import com.dorbezo.android.http.common.NameValuePairConverter;
import com.dorbezo.android.http.common.ResponseException;
import com.dorbezo.core.anntions.Service;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the HTTP jobs rest on: URL building, parameter flattening, body conversion, error paths. */
@RunWith(RobolectricTestRunner.class)
public class HttpRulesTest {
	public interface PlainApi {
		String list();
	}

	@Service("{host}/svc")
	public interface RoutedApi {
		@Request("")
		String root();

		@Request("{host}/abs?x=1")
		String absolute();

		@Request("items/{0}/at/{1}")
		String item(String name, Date at);

		@Request(method = HttpMethod.GET) void get(@Name("a") int a);
		@Request(method = HttpMethod.POST) void post(@Name("a") int a);
		@Request(method = HttpMethod.PUT) void put(@Name("a") int a);
		@Request(method = HttpMethod.DELETE) void delete(@Name("a") int a);
		@Request(method = HttpMethod.HEAD) void head(@Name("a") int a);
		@Request(method = HttpMethod.OPTIONS) void options(@Name("a") int a);
		@Request(method = HttpMethod.TRACE) void trace(@Name("a") int a);
	}

	@Service("http://nohost.invalid")
	public interface UnknownHostApi {
		String all();
	}

	enum Color { RED }

	public static class Form {
		@Name("n") private String name = "x";
		private Color color = Color.RED;
		private User owner = new User("Ann", new Date(5), null);
		private User[] friends = {new User("B", null, null), new User("C", null, null)};
		private int[] ids = {1, 2};
		private Map<String, Object> extra = Collections.<String, Object>singletonMap("k", "v");
		private String hidden = "no getter";

		public String getName() { return name; }
		public Color getColor() { return color; }
		public User getOwner() { return owner; }
		public User[] getFriends() { return friends; }
		public int[] getIds() { return ids; }
		public Map<String, Object> getExtra() { return extra; }
	}

	LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		server.configure(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void urlsComeFromServiceRequestAndPathVariables() {
		HttpInterface.proxy(PlainApi.class).list();
		assertEquals("/com.dorbezo.android.http.httprulestest$plainapi/list?_method=GET", server.uri);

		RoutedApi api = HttpInterface.proxy(RoutedApi.class);
		api.root();
		assertEquals("/svc?_method=GET", server.uri);
		api.absolute();
		assertEquals("/abs?x=1&_method=GET", server.uri);
		api.item("a b", new Date(1000));
		assertEquals("/svc/items/a+b/at/1000?_method=GET", server.uri);
	}

	@Test
	public void everyVerbCarriesItsParametersInTheQueryOrTheBody() {
		RoutedApi api = HttpInterface.proxy(RoutedApi.class);
		String[] verbs = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE"};
		for (String verb : verbs) {
			String path = "/svc/" + verb.toLowerCase() + "?_method=" + verb;
			if (verb.equals("GET")) api.get(1);
			if (verb.equals("POST")) api.post(1);
			if (verb.equals("PUT")) api.put(1);
			if (verb.equals("DELETE")) api.delete(1);
			if (verb.equals("HEAD")) api.head(1);
			if (verb.equals("OPTIONS")) api.options(1);
			if (verb.equals("TRACE")) api.trace(1);
			assertEquals(verb, server.method);
			boolean inBody = verb.startsWith("P");
			assertEquals(inBody ? path : path + "&a=1", server.uri);
			assertEquals(inBody ? "a=1" : "", server.requestBody);
		}
	}

	@Test
	public void parametersAreFlattenedByFieldsWithGetters() {
		List<String> pairs = new ArrayList<String>();
		for (NameValuePair pair : new NameValuePairConverter(new Form(), "form").getValues()) {
			pairs.add(pair.getName() + "=" + pair.getValue());
		}
		assertEquals("[form.n=x, form.color=RED, form.owner.name=Ann, form.owner.born=5, form.friends.name=B, "
				+ "form.friends.name=C, form.ids[0]=1, form.ids[1]=2, form.extra.k=v]", pairs.toString());

		assertTrue(new NameValuePairConverter("a scalar needs a name").getValues().isEmpty());
		List<NameValuePair> top = new NameValuePairConverter(new Form()).getValues();
		assertEquals("n", top.get(0).getName());
	}

	@Test
	public void bodiesAreConvertedByReturnType() throws Exception {
		DefaultHttpResultResolver resolver = new DefaultHttpResultResolver();
		HttpEntity latin = new StringEntity("é", ContentType.create("text/plain", "ISO-8859-1"));
		assertEquals("é", resolver.dispose(String.class, latin));
		assertArrayEquals(new byte[] {1, 2}, (byte[]) resolver.dispose(byte[].class, new ByteArrayEntity(new byte[] {1, 2})));
		InputStream in = (InputStream) resolver.dispose(InputStream.class, new StringEntity("s"));
		assertEquals('s', in.read());
		HttpEntity entity = new StringEntity("e");
		assertSame(entity, resolver.dispose(HttpEntity.class, entity));
		assertNull(resolver.dispose(void.class, new StringEntity("ignored")));

		List<User> users = (List<User>) resolver.dispose(new TypeToken<List<User>>() {}.getType(),
				new StringEntity("[{\"name\":\"Ann\",\"born\":42,\"tags\":[\"t\"]}]"));
		assertEquals("Ann", users.get(0).getName());
		assertEquals(42L, users.get(0).getBorn().getTime());
		assertEquals("t", users.get(0).getTags().get(0));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		BitmapDrawable drawable = (BitmapDrawable) resolver.dispose(BitmapDrawable.class, new ByteArrayEntity(png.toByteArray()));
		assertEquals(3, drawable.getBitmap().getWidth());
	}

	@Test
	public void undeclaredErrorsAreRethrownByTheDefaultHandler() {
		server.status = 500;
		try {
			HttpInterface.proxy(PlainApi.class).list();
			fail();
		} catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause() instanceof ResponseException);
			assertEquals("HTTP 500 ERROR:Internal Server Error", e.getCause().toString());
		}
		try {
			HttpInterface.proxy(UnknownHostApi.class).all();
			fail("an unknown host while online is not swallowed");
		} catch (UndeclaredThrowableException e) {
			assertTrue(e.getCause() instanceof UnknownHostException);
		}
	}
}
