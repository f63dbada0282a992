/*
 * Turns an annotated Java interface into a working HTTP client through a dynamic proxy. The
 * constructor resolves the service base URL and creates the proxy. Each interface call reaches
 * invoke, which answers equals, toString and hashCode itself and otherwise builds or reuses a
 * MethodProxy for that method. MethodProxy fixes the verb, URL template, parameter names and
 * whether the last argument is a callback when it is first built. On each call it fills
 * placeholders, builds the request, applies stored credentials, executes it with the shared cookie
 * context and decodes the body. The result resolver, default handler, default client, credentials
 * and cookie context are static and shared by all instances.
 */
package com.dorbezo.android.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorbezo.android.http.annotation.Name;
import com.dorbezo.android.http.annotation.Request;
import com.dorbezo.android.http.common.DefaultHttpResultResolver;
import com.dorbezo.android.http.common.DefaultRequestHandler;
import com.dorbezo.android.http.common.HttpMethod;
import com.dorbezo.android.http.common.HttpResultResolver;
import com.dorbezo.android.http.common.HttpStatus;
import com.dorbezo.android.http.common.NameValuePairConverter;
import com.dorbezo.android.http.common.RequestHandler;
import com.dorbezo.android.http.common.ResponseException;
import com.dorbezo.core.AbstractCallBack;
import com.dorbezo.core.ApplicationHelper;
import com.dorbezo.core.CallBackAsyncTask;
import com.dorbezo.core.NamedProperties;
import com.dorbezo.core.anntions.Service;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.springframework.util.ReflectionUtils;

public class HttpInterface<T> implements InvocationHandler {
	private static final String TAG = "HttpInterface";
	// 接口类型
	private Class<T> type;
	private final Context context;
	// 接口代理
	private T target;
	// 最终请求地址
	private String serviceUrl;
	// 接口内方法对应的request集合
	private Map<Method, MethodProxy> methods = new HashMap<Method, HttpInterface<T>.MethodProxy>();
	/**
	 * Taken from defaultHttpClient in the constructor, so setDefaultHttpClient affects only
	 * instances created afterwards, while setHttpClient changes this instance alone.
	 */
	private AbstractHttpClient httpClient;

	/**
	 * Static: setResultResolver on any instance replaces the resolver for every instance.
	 */
	private static HttpResultResolver resultResolver;
	private RequestHandler requestHandler;
	
	/**
	 * The first instance created while this is unset installs a DefaultRequestHandler here, and
	 * later instances share it.
	 */
	private static RequestHandler defaultRequestHandler;
	public static void setDefaultRequestHandler(RequestHandler requestHandler){
		defaultRequestHandler = requestHandler;
	}

	public T getTarget() {
		return target;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Equality compares the identity hash codes of the proxy and the argument, without calling
		// into the network.
		if (ReflectionUtils.isEqualsMethod(method)) {
			return System.identityHashCode(proxy) == System.identityHashCode(args[0]);
		}
		if (ReflectionUtils.isToStringMethod(method)) {
			return "service:" + serviceUrl;
		}
		if (ReflectionUtils.isHashCodeMethod(method)) {
			return System.identityHashCode(proxy);
		}
		// MethodProxy objects are cached per Method, so annotations are parsed only on the first
		// call of each method on this instance.
		MethodProxy mp = methods.get(method);
		if (null == mp) {
			mp = new MethodProxy(method);
			methods.put(method, mp);
		}
		return mp.invoke(args);
	}

	@SuppressWarnings("unchecked")
	public HttpInterface(Context context, Class<T> type) {
		super();
		this.type = type;
		this.context = context;

		if(defaultRequestHandler == null){
			requestHandler = defaultRequestHandler = new DefaultRequestHandler(context);
		}else{
			requestHandler = defaultRequestHandler;
		}
		
		httpClient = defaultHttpClient;

		Service serviceAnnotation = this.type.getAnnotation(Service.class);
		if (serviceAnnotation == null) {
			serviceUrl = NamedProperties.getProperties("base") + type.getName().toLowerCase();
		} else {
			
			// Named placeholders such as {host} in the annotation value are replaced from
			// NamedProperties before the checks below.
			serviceUrl = fillVariables(serviceAnnotation.value());
			
			if (serviceUrl.equals("")) {
				serviceUrl = NamedProperties.getProperties("base") + type.getName().toLowerCase();
			} else if (!serviceUrl.matches("^https?://.+")) {
				serviceUrl = NamedProperties.getProperties("base") + serviceUrl;
			}
		}

		// The proxy implements only this interface and routes every call to invoke on this
		// handler.
		target = (T) Proxy.newProxyInstance(this.type.getClassLoader(), new Class<?>[] { this.type }, this);
	}

	/**
	 * Holds the request description derived once from one interface method, and builds and sends
	 * requests from it.
	 */
	protected final class MethodProxy {
		private Type returnType;
		private HttpMethod requestMethod;
		private String url;
		private String[] paramNames;
		private Set<Integer> pathVariableIndexes = new HashSet<Integer>();
		/**
		 * Matches positional placeholders such as {0}, whose digits are indexes into the call's
		 * arguments.
		 */
		private final Pattern pathVariablePattern = Pattern.compile("\\{(\\d+)\\}");
		private boolean isAsync = false;
		private Class<?> [] exceptionClasses = null;
		
		public MethodProxy(Method method) {
			
			Class<?>[] types = method.getParameterTypes();
			// A method is asynchronous when its last parameter is an AbstractCallBack; its result
			// type then comes from the callback at call time instead of from the method.
			if (types.length > 0 && AbstractCallBack.class.isAssignableFrom(types[types.length - 1])) {
				isAsync = true;
			} else {
				returnType = method.getGenericReturnType();
			}

			// Declared exceptions are kept so internalInvoke can rethrow matching ones instead of
			// passing them to the request handler.
			if(method.getExceptionTypes().length > 0){
				exceptionClasses = method.getExceptionTypes();
			}
			
			Request request = method.getAnnotation(Request.class);
			if (null == request) {
				// Without @Request the call is a GET to the service URL, a slash and the
				// lower-cased method name, e.g. getUser becomes .../getuser.
				url = serviceUrl + "/" + method.getName().toLowerCase();
				requestMethod = HttpMethod.GET;
			} else {
				requestMethod = request.method();
				url = request.value();
				if ("{_}".equals(url)) {//  如果request的url是{_},则使用service的url+方法名
					url = serviceUrl + (serviceUrl.endsWith("/") ? "" : "/") + method.getName().toLowerCase();
				} else {
					// After variable filling, an absolute URL is used as is; a relative one is
					// joined to the service URL with exactly one slash, and an empty value means
					// the service URL itself.
					url = fillVariables(url);
					if (!httpPattern.matcher(url).matches()) {
						if (!"".equals(url)) {
							url = serviceUrl + (serviceUrl.endsWith("/") ? "" : "/") + url;
						} else {
							url = serviceUrl;
						}
					}
				}
			}
			
			// Recorded so getRequest knows whether to append _method after ? or after &.
			if(url.contains("?")){
				urlContainsParam = true;
			}
			
			// 寻找地址中的占位符，用于填充方法中的参数
			Matcher matcher = pathVariablePattern.matcher(url);
			// Collects every index used in the URL, e.g. /users/{0}/posts/{1} yields 0 and 1.
			while (matcher.find()) {
				pathVariableIndexes.add(Integer.valueOf(matcher.group(1)));
			}
			// 查找参数注释
			Annotation[][] annotations = method.getParameterAnnotations();
			if (annotations.length == 0) {
				this.paramNames = null;
			} else {
				// paramNames lines up with parameter positions; a parameter without @Name keeps a
				// null entry, which is passed as the second argument to NameValuePairConverter.
				this.paramNames = new String[annotations.length];
				int index = 0;
				for (Annotation[] paramAnnotations : annotations) {
					for (Annotation paramAnnotation : paramAnnotations) {
						if (paramAnnotation instanceof Name) {
							paramNames[index] = ((Name) paramAnnotation).value();
						}
					}
					++index;
				}
			}
		}

		/**
		 * Dates become their epoch milliseconds and other values their URL-encoded toString, e.g.
		 * {0} with args[0] = "a b" becomes a+b; every occurrence of the placeholder is replaced.
		 */
		private String fillPathParam(String _url, Object[] args) {
			for (Integer i : pathVariableIndexes) {
				Object a = args[i];
				String s;
				if(Date.class.isInstance(a)){
					Date date = (Date) a;
					s = String.valueOf(date.getTime());
				}else{
					s = encode(a.toString());
				}
				_url = _url.replaceAll("\\{" + i + "\\}", s);
			}
			return _url;
		}

		public Object invoke(final Object[] args) throws Exception {
			if (isAsync) {
				// The callback is the last argument; returnType is set from it on the first
				// asynchronous call and reused for later ones.
				AbstractCallBack<?> callback = (AbstractCallBack<?>)args[args.length - 1];
				if(returnType == null) returnType = callback.genArgType();
				new CallBackAsyncTask<Object>((AbstractCallBack<Object>) callback) {
					@Override
					protected void onPreExecute(){
						callback.onPreExecute();
					}
					
					@Override
					protected Object doInBackground(Object... objects) {
						try {
							// internalInvoke rethrows everything in asynchronous mode, so an error
							// reaches both the callback's onException and the request handler
							// here; an exception from the handler itself is ignored.
							return internalInvoke(objects);
						} catch (Exception e) {
							onException(e);
							try {
								requestHandler.onException(e);
							} catch (Exception e1) {
							}
							return null;
						}
					}
				}.execute(args);
				// Asynchronous calls return null at once, and the result arrives through the
				// callback.
				return null;
			}
			return internalInvoke(args);
		}

		private boolean urlContainsParam = false;
		
		private Object internalInvoke(Object[] args) throws Exception {
			HttpEntity result = null;
			
			try {
				HttpUriRequest httpUriRequest = getRequest(args);
				// Every request asks for JSON.
				httpUriRequest.addHeader("accept", "application/json");
				
				SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("http_credentials", Context.MODE_PRIVATE);
				
				// Static credentials win. Otherwise a name saved by setDefaultAuth is loaded once,
				// with the saved password, into the static field, and both are installed for any
				// host and realm.
				if(credentials != null){
					httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, credentials);
				}else if(sharedPreferences.getString("name", null) != null){
					credentials = new UsernamePasswordCredentials(sharedPreferences.getString("name", "_"), sharedPreferences.getString("pwd", "_")); 
					httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, credentials);
				}
				
				// All requests share the static httpContext and its cookie store, so cookies
				// received through one service are sent by every other.
				HttpResponse response = httpClient.execute(httpUriRequest, httpContext);
						
				int status = response.getStatusLine().getStatusCode();
				// The body is drained before the error is raised, so the pooled connection is
				// released.
				if (status != HttpStatus.OK.value()) {
					EntityUtils.consume(response.getEntity());
					throw new ResponseException(HttpStatus.valueOf(status));
				}
				// The request handler may inspect or replace the entity before the resolver
				// converts it to returnType.
				result = requestHandler.onResponse(response);
				return resultResolver.dispose(returnType, result);
			} catch (Exception e) {
				// Synchronous calls rethrow only exceptions the interface method declares; all
				// others go to the request handler and the call returns null.
				if(isAsync){
					throw e;
				}
				if(exceptionClasses != null){
					for (Class<?> c : exceptionClasses) {
						if(c.isInstance(e)){
							throw e;
						}
					}
				}
				requestHandler.onException(e);
				return null;
			}
		}
		
		/**
		 * Every pair is prefixed with &, which relies on the URL already holding a query from
		 * _method; values are URL-encoded but names are not.
		 */
		protected String paramsToUri(List<NameValuePair> params){
			StringBuilder sb = new StringBuilder();
			for (NameValuePair nameValuePair : params) {
				sb.append("&");
				sb.append(nameValuePair.getName());
				sb.append("=");
				sb.append(encode(nameValuePair.getValue()));
			}
			return sb.toString();
		}

		protected HttpUriRequest getRequest(Object[] args) throws UnsupportedEncodingException {
			
 			String _url = url;
 			
 			// _method always opens or extends the query, e.g. /users becomes /users?_method=GET
 			// and /users?x=1 becomes /users?x=1&_method=GET.
 			if(urlContainsParam){
 				_url += "&_method=" + requestMethod.name();
 			}else{
 				_url += "?_method=" + requestMethod.name();
 			}
 			
			_url = fillPathParam(_url, args);
			HttpUriRequest request = null;
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();

			// The callback argument is left out of the parameters.
			int l = args == null ? 0 : args.length;
			
			if(isAsync){
				-- l;
			}
			
			// Arguments are converted from last to first, so their pairs appear in reverse
			// parameter order.
			while(l -- > 0){
				paramList.addAll(new NameValuePairConverter(args[l], this.paramNames[l]).getValues());
			}
			
			// The handler can add or change pairs before they are placed in the query or the form
			// body.
			requestHandler.beforeRequest(paramList);
			
			// POST and PUT carry the pairs as a form body in the instance encoding; every other
			// verb appends them to the query string.
			switch (requestMethod) {
			case GET:
				_url += paramsToUri(paramList);
				Log.i(TAG, _url);
				request = new HttpGet(_url);
				break;
			case POST:
				HttpPost postRequest = new HttpPost(_url);
				postRequest.setEntity(new UrlEncodedFormEntity(paramList, encoding));
				request = postRequest;
				Log.i(TAG, _url);
				break;
			case PUT:
				HttpPut putRequest = new HttpPut(_url);
				putRequest.setEntity(new UrlEncodedFormEntity(paramList, encoding));
				request = putRequest;
				Log.i(TAG, _url);

				break;
			case DELETE:
				_url += paramsToUri(paramList);
				request = new HttpDelete(_url);
				Log.i(TAG, _url);
				break;
			case HEAD:
				_url += paramsToUri(paramList);
				request = new HttpHead(_url);
				Log.i(TAG, _url);
				break;
			case OPTIONS:
				_url += paramsToUri(paramList);
				request = new HttpOptions(_url);
				Log.i(TAG, _url);
				break;
			case TRACE:
				_url += paramsToUri(paramList);
				request = new HttpTrace(_url);
				Log.i(TAG, _url);
				break;
			}

			return request;
		}

	}

	/**
	 * Returns null only if the encoding is unsupported.
	 */
	public String encode(Object s) {
		try {
			return URLEncoder.encode(s.toString(), encoding);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "编码错误");
		}
		return null;
	}
	
	public HttpResultResolver getResultResolver() {
		return resultResolver;
	}

	public void setResultResolver(HttpResultResolver resultResolver) {
		HttpInterface.resultResolver = resultResolver;
	}
	
	public RequestHandler getRequestHandler() {
		return requestHandler;
	}

	/**
	 * Affects only this instance, unlike the static default set by setDefaultRequestHandler.
	 */
	public void setRequestHandler(RequestHandler requestHandler) {
		this.requestHandler = requestHandler;
	}
	
	public void setHttpClient(AbstractHttpClient httpClient) {
		this.httpClient = httpClient;
	}
	/**
	 * Used both for form bodies and for URL-encoding values.
	 */
	private String encoding = "UTF-8";

	/**
	 * Matches named placeholders such as {base_url}; positional ones like {0} never match, because
	 * a name must start with a letter or underscore.
	 */
	private static final Pattern pattern = Pattern.compile("\\{([a-zA-Z_]\\w*)\\}");
	private static Credentials credentials;
	
	/**
	 * Each found name is replaced everywhere it occurs with its NamedProperties value.
	 */
	private static String fillVariables(String srcUrl) {
		Matcher matcher = pattern.matcher(srcUrl);
		while (matcher.find()) {
			String k = matcher.group(1);
			srcUrl = srcUrl.replaceAll("\\{" + k + "\\}", NamedProperties.getProperties(k));
		}
		return srcUrl;
	}
	
	/**
	 * Each call builds a new handler and a new proxy, with its own MethodProxy cache.
	 */
	public static <T> T proxy(Context context,Class<T> type){
		return new HttpInterface<T>(context, type).getTarget();
	}
	
	public static <T> T proxy(Class<T> type){
		return new HttpInterface<T>(ApplicationHelper.getInstance().getContext(), type).getTarget();
	}
	
	/**
	 * Shared by all instances; the static block puts a BasicCookieStore in it, and
	 * clearDefaultAuth relies on that.
	 */
	private static HttpContext httpContext = new BasicHttpContext();
	private static final Pattern httpPattern = Pattern.compile("^https?://.*");
	/**
	 * The pooling connection manager lets one client serve requests from several background tasks
	 * at once.
	 */
	private static AbstractHttpClient defaultHttpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	
	public static void setDefaultHttpClient(AbstractHttpClient httpClient) {
		HttpInterface.defaultHttpClient = httpClient;
	}
	
	/**
	 * Keeps the credentials in memory for the process and in the http_credentials preferences, so
	 * later runs reload them in internalInvoke.
	 */
	public static void setDefaultAuth(Context context,String username,String password){
		credentials = new UsernamePasswordCredentials(username, password); 
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("http_credentials", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("name", username).putString("pwd", password).commit();
	}
	
	public AbstractHttpClient getDefaultHttpClient() {
		return defaultHttpClient;
	}
	
	/**
	 * Clears the saved credentials, both cookie stores (the shared context's and the default
	 * client's) and the default client's credentials; a client given to an instance through
	 * setHttpClient keeps its own.
	 */
	public static void clearDefaultAuth(){
		credentials = null;
		ApplicationHelper.getInstance().getContext().getSharedPreferences("http_credentials", Context.MODE_PRIVATE).edit().clear().commit();
		((CookieStore)httpContext.getAttribute(ClientContext.COOKIE_STORE)).clear();
		defaultHttpClient.getCookieStore().clear();
		defaultHttpClient.getCredentialsProvider().clear();
	}
	
	static{
		// Runs at class load, before any instance exists, so httpContext always carries a cookie
		// store and resultResolver starts as the default resolver.
		BasicCookieStore basicCookieStore = new BasicCookieStore();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, basicCookieStore);
		resultResolver = new DefaultHttpResultResolver();
	}
}
