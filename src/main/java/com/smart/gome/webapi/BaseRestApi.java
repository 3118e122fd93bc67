/*
 * Generic base for JSON HTTP calls. A subclass supplies the relative URL, the HTTP method and
 * concrete Request and Response types. The constructor reflects on those type arguments to create
 * the request object, which subclass constructors then fill in. asyncRequest or syncRequest turns
 * that request into either an encrypted JSON entity or a set of params and sends it with the async
 * or sync client. RestAPIResponseHandler then decrypts and parses the reply into the response
 * class and routes it to the error handler and listener. Static state shared by all instances
 * holds the public base URL, the scheme registry built once from bundled certificates, and the
 * tdoa offset added to each request timestamp.
 */
package com.smart.gome.webapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cyroza.service.Encryption;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyroza.service.json.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.smart.gome.common.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Type arguments are read from the runtime class's generic superclass. A concrete subclass must
 * therefore extend this class directly with real types, as CheckUpdateApi does.
 */
public abstract class BaseRestApi<REQUEST_TYPE extends BaseRestApi.Request, RESPONSE_TYPE extends BaseRestApi.Response> {
	/**
	 * Shared by all instances and used whenever an instance has no non-empty baseUrl of its own.
	 */
	private static String BASE_URL = "";
	/**
	 * Set to true in the constructor, so every successful reply passes through checkValidity
	 * before the callbacks run.
	 */
	private  boolean check_validity;
	private  String contentType = "application/json"; 
	
	private  String baseUrl;
	private AsyncHttpClient asyncHttpClient;
	private  String relativeUrl;
	private  HttpMethod httpMethod;
	private  List<Header> requestHeadersList;
	protected REQUEST_TYPE request;
	private Class<REQUEST_TYPE> requestClass;
	private Class<RESPONSE_TYPE> responseClass;
	/**
	 * Held weakly, so get() can return null once the context is collected. The request methods and
	 * isConnectInternet then receive null.
	 */
	public WeakReference<Context> mContext;
	
	/**
	 * Built by the first constructor that succeeds in generateSchemeRegistry and reused by every
	 * later instance. If building fails, it stays null and the clients are created without it.
	 */
	public static SchemeRegistry schemeRegistry = null;
	SyncHttpClient syncHttpClient;
	
	/**
	 * Milliseconds added to the device clock by getTs when stamping each request.
	 */
	private static long tdoa;
	private static PersistentCookieStore persistentCookieStore;
    
	/**
	 * Asset file names loaded into the keystore. Each one that opens gets the next alias in
	 * sequence: "0", "1", and so on.
	 */
	private static String[] keyList = new String[] { 
		"server.crt" 
	};
	
	public BaseRestApi(Context context, String relativeUrl) {
		this(context, relativeUrl, HttpMethod.POST);
	}

	public BaseRestApi(Context context, final String relativeUrl, HttpMethod httpMethod) {
		mContext = new WeakReference<Context>(context);
		
		// Must run before the clients are created so they can be built on the custom registry when
		// it exists.
		generateSchemeRegistry();
		
		if (null != schemeRegistry) {
			asyncHttpClient = new AsyncHttpClient(schemeRegistry);
			syncHttpClient = new SyncHttpClient(schemeRegistry);
		}else{
			asyncHttpClient = new AsyncHttpClient();
			syncHttpClient = new SyncHttpClient();
		}
		// These setters act only on asyncHttpClient, so the sync client keeps its library
		// defaults.
		setConnectTimeout(3000);
		setResponseTimeout(5000);
		asyncHttpClient.setMaxRetriesAndTimeout(1, 15);//设置默认重试次数，设置Sleep时间
		check_validity = true;
		requestHeadersList = new ArrayList<Header>();
		this.relativeUrl = relativeUrl;
		setHttpMethod(httpMethod);
		// Each type argument is sorted by its string form. For example, "class
		// ...CheckUpdateApi$Request" contains "Request" and becomes requestClass. A type name
		// containing neither word leaves both fields unset.
		Type[] actualTypeArguments = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
		for (Type type : actualTypeArguments) {
			if (type.toString().contains("Request")) {
				requestClass = (Class<REQUEST_TYPE>) type;
			} else if (type.toString().contains("Response")) {
				responseClass = (Class<RESPONSE_TYPE>) type;
			}
		}

		// Needs a public no-argument constructor. On failure the exception is only printed and
		// request stays null, so getRequestParams and getHttpEntity return null and subclass calls
		// to getRequest().field throw NullPointerException.
		try {
			request = requestClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Uses contentType as it stands at construction time. A later setContentType changes only
		// the content type passed on POST with params, not this header.
		BasicHeader header = new BasicHeader("Accept", contentType);
		requestHeadersList.add(header);
	}

	public String getBaseUrl() {
		String baseUrlExt;

		// A per-instance base URL wins when it is non-empty. Otherwise the static BASE_URL
		// applies.
		if (baseUrl == null || baseUrl.isEmpty()) {
			baseUrlExt = BASE_URL;
		} else {
			baseUrlExt = baseUrl;
		}

		return baseUrlExt;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public static void setPublicBaseUrl(String baseUrl) {
		BASE_URL = baseUrl;
	}

	/**
	 * Sets the overall timeout on the async client only.
	 */
	public void setTimeount(int value) {
		asyncHttpClient.setTimeout(value);
	}

	public void setConnectTimeout(int value) {
		asyncHttpClient.setConnectTimeout(value);
	}

	public void setResponseTimeout(int value) {
		asyncHttpClient.setResponseTimeout(value);
	}

	public final REQUEST_TYPE getRequest() {
		return request;
	}

	public void setRequest(REQUEST_TYPE request) {
		this.request = request;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Blocks on syncHttpClient and delivers the outcome through the listener via
	 * RestAPIResponseHandler. Only GET and POST are sent; any other method sends nothing.
	 */
	public RESPONSE_TYPE syncRequest(IRestApiListener<RESPONSE_TYPE> restApiListener) {
		RESPONSE_TYPE ret = null;
    	Context context = mContext.get();
    	// The static cookie store is handed to the sync client before each call.
    	syncHttpClient.setCookieStore(persistentCookieStore);
        AsyncHttpResponseHandler responseHandler = new RestAPIResponseHandler(getAbsoluteUrl(), restApiListener, null);
    	
    	if(getHttpMethod() == HttpMethod.GET){
			syncHttpClient.get(context, getAbsoluteUrl(), getRequestHeaders(), getRequestParams(), responseHandler);
    	}else if(getHttpMethod() == HttpMethod.POST){
    		//处理Post方法参数类型
    		HttpEntity httpEntity = getHttpEntity();
    		// A null entity means the request is null or its encryption or serialization failed.
    		// In that case the request is sent as params with the current content type.
    		if (httpEntity == null) {
    			syncHttpClient.post(context, getAbsoluteUrl(), getRequestHeaders(), getRequestParams(), getContentType(), responseHandler);
    		} else {
    			syncHttpClient.post(context, getAbsoluteUrl(), getRequestHeaders(), httpEntity, null, responseHandler);
    		}
    	}
		return ret;
	}

	/**
	 * Convenience overload that sends with no error handler.
	 */
	private void asyncRequest(IRestApiListener<RESPONSE_TYPE> restApiListener) {
		asyncRequest(restApiListener, null);
	}

	public void asyncRequest(IRestApiListener<RESPONSE_TYPE> restApiListener, IRestApiListener.DefaultErrorHandling errHandler) {
		Context context = mContext.get();
		
		AsyncHttpResponseHandler responseHandler = new RestAPIResponseHandler(getAbsoluteUrl(), restApiListener, errHandler);
		
		Logger.v(getHttpMethod() + ":"+ getAbsoluteUrl());
		
		// The connectivity result only matters when errHandler is given. Without one, the request
		// is attempted even with no active network.
		boolean blnIs = isConnectInternet(context);
		if(!blnIs && errHandler != null){
			// With no network, errHandler receives a CustmerError carrying "1000". A fresh handler
			// with no errHandler then calls onFailure, so the listener is told about the failure
			// without errHandler being called a second time.
			errHandler.errorHandle(200, null, new CustmerError("1000"));
			new RestAPIResponseHandler(getAbsoluteUrl(), restApiListener, null).onFailure(200, null, (byte[]) null, new Exception("1000"));
		}else{
			// The entity is built once here and serves both the GET and POST branches. PUT and
			// DELETE use params only, and their calls pass no extra headers.
			HttpEntity httpEntity = getHttpEntity();
			if(getHttpMethod() == HttpMethod.GET){
				if(httpEntity == null){
					asyncHttpClient.get(context, getAbsoluteUrl(), getRequestHeaders(), getRequestParams(), responseHandler);
				}else{
					// This GET overload takes no header array, so the Accept header built in the
					// constructor is not sent on this path.
					asyncHttpClient.get(context, getAbsoluteUrl(), httpEntity, null, responseHandler);
				}
			}else if(getHttpMethod() == HttpMethod.POST){
				//处理Post方法参数类型
				if(httpEntity == null){
					asyncHttpClient.post(context, getAbsoluteUrl(), getRequestHeaders(), getRequestParams(), getContentType(), responseHandler);
				}else{
					asyncHttpClient.post(context, getAbsoluteUrl(), getRequestHeaders(), httpEntity, null, responseHandler);
				}
			}else if(getHttpMethod() == HttpMethod.PUT){
				asyncHttpClient.put(context, getAbsoluteUrl(), getRequestParams(), responseHandler);
			}else if(getHttpMethod() == HttpMethod.DELETE){
				asyncHttpClient.delete(context, getAbsoluteUrl(), null, getRequestParams(), responseHandler);
			}
		}
	}

	/**
	 * Passes true so the library may interrupt requests that are already running, not just queued
	 * ones.
	 */
	public void cancelRequests() {
		asyncHttpClient.cancelAllRequests(true);
	}

	/**
	 * The library calls parseResponse on the raw body first, then passes the parsed object to
	 * onSuccess or onFailure here.
	 */
	protected class RestAPIResponseHandler extends BaseJsonHttpResponseHandler<RESPONSE_TYPE> {
		  final String    url;
		  private IRestApiListener<RESPONSE_TYPE> restApiListener;  
		  private IRestApiListener.DefaultErrorHandling errHandler;
		  public RestAPIResponseHandler(String absoluteUrl, IRestApiListener<RESPONSE_TYPE> restApiListener, IRestApiListener.DefaultErrorHandling errHandler  ) {
				super("UTF-8");
				this.url = absoluteUrl;
				// A null listener leaves the field null, and each callback below then skips it.
				if (null != restApiListener) {
					this.restApiListener = restApiListener;
				}
				this.errHandler = errHandler;
		  }

		  @Override
		  public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, RESPONSE_TYPE response) {
			  // Any exception thrown by errHandler or the listener is logged and swallowed, so it
			  // never reaches the HTTP library.
			  try {
				  Logger.w("failure:"+ url + ":" + rawJsonData );
				  Logger.d("failure: " + statusCode, throwable);
				  if(null != errHandler){
					  errHandler.errorHandle(statusCode, throwable, response);
				  }
				  if (null != restApiListener) {
					  restApiListener.onFailure(statusCode, throwable, response);
				  }
			  } catch (Exception e) {
				  Logger.d(e.toString());
			  }
		  }

		  @Override
		  public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, RESPONSE_TYPE response) {
			  if (BaseRestApi.this.check_validity) {
				  BaseRestApi.this.checkValidity(response);
			  }
			  try {
				  // If errHandler returns true, an HTTP success becomes a listener failure. Its
				  // exception message is response.msg, or "response=null" when parsing produced no
				  // object. With no errHandler, or when it returns false, the listener gets
				  // onSuccess.
				  if(null != errHandler && errHandler.errorHandle(statusCode, null, response)){
					  if (null != restApiListener) {
						  restApiListener.onFailure(statusCode, new Exception(response == null ? "response=null" : response.msg), response);
					  }
				  }else{
					  if (null != restApiListener) {
						  restApiListener.onSuccess(statusCode, response);
					  }
				  }
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
		  }

		  @Override
		  protected RESPONSE_TYPE parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
			  RESPONSE_TYPE response = null;

			  String res = rawJsonData;
			  try{
				  if (!TextUtils.isEmpty(rawJsonData)) {
					  res = Encryption.desencrypt(rawJsonData);
					  if(TextUtils.isEmpty(res)){
						  res = rawJsonData;
					  }
				  }
				  Logger.v("res: "+ url + ":" + res);
				  if(!TextUtils.isEmpty(res)){
					  response = JsonUtil.readObjectFromJson(res, getResponseClass());
				  }
			  } catch (Exception e){
				  e.printStackTrace();
				  throw e;
			  }
			  return response;
		  }
	}
	
	/**
	 * Both createSocket overloads take sockets from sslContext, whose trust managers come from the
	 * given keystore, instead of from the parent's default context.
	 */
	public static class SSLSocketFactoryEx
	extends SSLSocketFactory {

		/**
		 * A field initializer runs before the constructor body, so the context already exists when
		 * init is called there. An unavailable "TLS" algorithm makes construction throw.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// 只信任keystore中的证书
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(truststore);
			// Null key managers mean no client certificate is presented. A null random source
			// means the platform default is used.
			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket()throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
		
		@Override
		public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host,port, autoClose);
		}
	}

	public String getAbsoluteUrl() {
		// Plain concatenation: neither side adds or removes a slash. A base of "x" plus
		// "/data/penetrate" gives "x/data/penetrate".
		String url = getBaseUrl() + getRelativeUrl();
		return url;
	}

	protected final String getRelativeUrl() {
		return relativeUrl;
	}

	protected HttpMethod getHttpMethod() {
		return httpMethod;
	}

	protected void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	protected List<Header> getRequestHeadersList() {
		return requestHeadersList;
	}

	/**
	 * Copies the current header list on every call, so headers a subclass adds via
	 * getRequestHeadersList after construction are included.
	 */
	protected Header[] getRequestHeaders() {
		List<Header> headers = getRequestHeadersList();
		return headers.toArray(new Header[headers.size()]);
	}

	/**
	 * Returns null when request could not be created, and the clients then send no params.
	 */
	protected final RequestParams getRequestParams() {
		RequestParams params = null;
		if(request != null){
			params = request.toRequestParams();
		}
		return params;
	}
	
	protected HttpEntity getHttpEntity() {
		HttpEntity httpEntity = null;
		if(request != null){
			httpEntity = request.toHttpEntity();
		}
		return httpEntity;
	}

	protected final Class<RESPONSE_TYPE> getResponseClass() {
		return responseClass;
	}

	public enum HttpMethod {GET, POST, PUT, DELETE}

	private void checkValidity(RESPONSE_TYPE response) {
	}
    
    /**
     * 根据app上下文来判断是否连接上互联网
     * 
     * @param context 传入fragment或者activity,设置成参数值
     * @return True：已连接上 False：未连上
     */
    private boolean isConnectInternet(Context context){
    	// A null context counts as offline. Any active network counts as connected, whatever its
    	// actual reachability.
    	boolean blnRet = false;
		if(context != null){
			ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo(); 
			if(networkInfo != null){
				blnRet =  true;
			}else{
				blnRet= false;
			}
		}
		return blnRet;
    }

	/**
	 * Requests are serialized by Jackson, so a subclass's public fields plus ts are what gets
	 * sent.
	 */
	public static abstract class Request implements Serializable {
		private static final long serialVersionUID = -6138075979267823613L;

		/**
		 * Stamped once, when the request is constructed. For example, a device time of 1000 with
		 * tdoa 250 gives "1250". Changing tdoa later does not update existing requests.
		 */
		public String ts = getTs();
		
		/**
		 * Serializes the whole request to JSON, encrypts it and wraps it as a UTF-8 entity typed
		 * application/json. Any failure returns null, which makes the callers fall back to params.
		 */
		public HttpEntity toHttpEntity() {
			try {
				String param = JsonUtil.writeObjectToJson(this);
				Logger.v("Param:" + param);
				StringEntity entity = new StringEntity(Encryption.encrypt(param), "UTF-8");
				entity.setContentType("application/json");
				return entity;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return null;
		}

		public RequestParams toRequestParams() {
			RequestParams params = new RequestParams();

			try {
				// Round-trips the request through JSON text into a Map, so nested objects arrive
				// as Maps and lists as ArrayLists for the conversion below. If this fails, the
				// params come back empty.
				String rawJsonData = new ObjectMapper().writeValueAsString(this);
				Map<String, Object> paramsMap = new ObjectMapper().readValues(new JsonFactory().createParser(rawJsonData), Map.class).next();
				params.setContentEncoding("UTF-8");
				// With the JSON streamer on, the library sends params in a body as a JSON object
				// instead of form fields.
				params.setUseJsonStreamer(true);
				addValueToRequestParams(params, paramsMap);
			}catch (Exception e){
				e.printStackTrace();
			}

			return params;
		}

		/**
		 * Maps become JSONObject and ArrayLists become JSONArray through toJSONArray. Every other
		 * value, including null, is put as it is.
		 */
		private void addValueToRequestParams(RequestParams requestParams, Map<String, Object> paramsMap) {
			Set<String> mapKeys = paramsMap.keySet();
			for (String mapKey : mapKeys) {
				Object mapValue = paramsMap.get(mapKey);
				if(mapValue instanceof Map){
					JSONObject jsonObject = new JSONObject((Map)mapValue);
					requestParams.put(mapKey, jsonObject);
				}else if(mapValue instanceof ArrayList){
					JSONArray jsonArray = new JSONArray();
					toJSONArray(jsonArray, (ArrayList<?>)mapValue);
					requestParams.put(mapKey, jsonArray);
				}
				else{
					requestParams.put(mapKey, mapValue);
				}
			}
		}

		/**
		 * Recurses into nested ArrayLists so a list of lists becomes nested JSONArrays. Maps at
		 * any depth become JSONObject.
		 */
		private void toJSONArray(JSONArray jsonArray, ArrayList<?> arrayList){
			for (Object element : arrayList) {
				if(element instanceof Map){
					JSONObject jsonObject = new JSONObject((Map)element);
					jsonArray.put(jsonObject);
				}else if(element instanceof ArrayList){
					JSONArray jsonArrayTemp = new JSONArray();
					toJSONArray(jsonArrayTemp, (ArrayList<?>)element);
					jsonArray.put(jsonArrayTemp);
				}else{
					jsonArray.put(element);
				}
			}
		}
	}
	
	/**
	 * isSuccess is true only when msg equals the literal "0000". Any other value, or null, gives
	 * false.
	 */
	public static abstract class Response {
		public String opstate;
		public String errorMsg;
		public String msg;
		
		public boolean isSuccess(){
			return "0000".equals(msg);
		}
	}
	
	/**
	 * Carries a locally chosen code in msg. asyncRequest uses it for the offline case, when there
	 * is no server reply to parse.
	 */
	public static class CustmerError extends Response {
		public CustmerError(String code) {
			msg = code;
		}
	}
	  
	/**
	 * 从keystore中获取认证
	 */
	private void generateSchemeRegistry(){
	    // Runs only while the static registry is still null. If the weak context is already gone,
	    // the resulting NullPointerException is caught below and the registry stays null.
	    if (null == schemeRegistry) {
	        try {
	            // 生成证书实例，并设置类型
	            CertificateFactory cf = CertificateFactory.getInstance("X.509");
	            // 创建一个keystore来存放证书
	            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
	            // Loading with null creates an empty keystore ready to receive entries.
	            keyStore.load(null);

	            int i = 0;
	            for (String key : keyList) {
		            InputStream cert = null;
		            try {
			            //https文件名
			            cert = mContext.get().getAssets().open(key);
			            //创建证书，并存放到Keystore
			            String certificateAlias = Integer.toString(i++);
			            // The alias counter advances only after the asset opens, so aliases stay
			            // consecutive among loaded files. A malformed certificate throws a non-IO
			            // exception that aborts the whole registry build.
			            keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(cert));
		            } catch (IOException e) {
		            	e.printStackTrace();
		            } finally {
		                try {
		                    if (cert != null) {
		                        cert.close();
		                    }
		                } catch (IOException e) {
		                	e.printStackTrace();
		                }
		            }
				}
	            //创建一个ssl socket 工厂
	            SSLSocketFactory sf = new SSLSocketFactoryEx(keyStore);
	            
	            HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
				HttpConnectionParams.setSoTimeout(params, 10 * 1000);
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "UTF-8");
	            
	            //从http 和https 生成TSRegistry
	            SchemeRegistry registry = new SchemeRegistry();
	            // Plain http goes to port 80 through the default factory. https goes to port 443
	            // through the keystore-backed factory.
	            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	            registry.register(new Scheme("https", sf, 443));
	            
	            schemeRegistry = registry;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	    }
	}

	public static long getTdoa() {
		return tdoa;
	}

	public static void setTdoa(long tdoa) {
		BaseRestApi.tdoa = tdoa;
	}
	
	/**
	 * Returns the adjusted time in milliseconds as a decimal string, used as each request's ts.
	 */
	private static String getTs(){
		long sysTime = System.currentTimeMillis();
		long serTime = sysTime + getTdoa();
	    return  serTime+"";
	}
}
