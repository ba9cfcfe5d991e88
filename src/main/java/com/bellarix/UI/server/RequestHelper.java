package com.bellarix.UI.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.util.IntegerTypeAdapter;
import com.bellarix.UI.util.LongTypeAdapter;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RequestHelper {

	public static final String TAG = "VolleyPatterns";

	private static RequestQueue requestQueue;
	/**
	 * Per-attempt timeout for every request queued through addRequestWithTag.
	 */
	private static int timeoutMs = 20 * 1000;
	public static Gson gson;
	/**
	 * The app's API address (bbq.php). The system property "bbq.server" (a full bbq.php address,
	 * e.g. "http://localhost:PORT/bbq.php") overrides it, so a run can point the app at another
	 * server; GsonRequest, the avatar uploads and the photo upload (FeedsApi) all read it here.
	 */
	public static final String SERVER_PROPERTY = "bbq.server";
	public static final String DEFAULT_SERVER_URL = "https://www.service.example/bbq.php";

	public static String getServerUrl() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER_URL);
	}

	static {
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(Long.class, new LongTypeAdapter())
				.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
		gson = gsonb.create();
	}

	/**
	 * Initializing the requestQueue.
	 *
	 * @param context
	 *            application context
	 */
	public static void init(Context context) {
		// Used as the user agent when the package lookup fails.
		String userAgent = "volley/0";
		String packageName = context.getPackageName();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Requests go through CookieHttpStack, so Set-Cookie values from any response are sent
		// back on later requests.
		requestQueue = Volley.newRequestQueue(context, new CookieHttpStack(AndroidHttpClient.newInstance(userAgent)));
	}

	/**
	 * 接口请求
	 * @param method 请求方式
	 * @param url 请求路径
	 * @param clazz 返回类型
	 * @param responseListener 请求相应
	 * @param params 请求参数 (JSON)
	 */
	public static <T> void requestWithMethod(int method, String url,
			Class<T> clazz,
			GsonRequest.ResponseListener<T> responseListener,
			String params) {
		GsonRequest<T> request = new GsonRequest<T>(method, url, params, clazz, responseListener);
		// The URL becomes the queue tag, so cancelRequests(url) cancels it; params only go to
		// GsonRequest.
		addRequestWithTag(request, url);
	}

	/**
	 * get请求
	 * @param url
	 * @param clazz
	 * @param responseListener
	 * @param param
	 */
	public static <T> void requestGet(String url, Class<T> clazz,GsonRequest.ResponseListener<T> responseListener, String param) {
		GsonRequest<T> request = new GsonRequest<T>(url, param, clazz,responseListener);
		addRequestWithTag(request,url);
	}

	public static <T> void upload(String url,String fileFieldName,List<File> files,Map<String,String> map,
			Class<T> clazz,GsonRequest.ResponseListener<T> responseListener){
		// A null url or listener drops the upload without any callback.
		if(null==url||null==responseListener)
			return;
		MultipartRequest request = new MultipartRequest(url, fileFieldName, files,map,clazz,responseListener);
		addRequest(request);
	}
	

	/**
	 * Singleton pattern - will create a new one if one hasn't been created yet,
	 * otherwise just grab the one we have already created.
	 *
	 * @return the request queue
	 */
	public static RequestQueue getQueue() {
		// Created lazily from the application instance on first use.
		if (requestQueue == null) {
			init(XltbgApplication.getInstance());
		}
		return requestQueue;
	}

	/**
	 * Add a request to the requestQueue
	 *
	 * @param request
	 * @param tag
	 */
	public static <T> void addRequestWithTag(Request<T> request, String tag) {
		// A null or empty tag falls back to TAG, so all such requests share one tag and cancel
		// together.
		request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", request.getUrl());
		// One retry with backoff 1.0: the first attempt waits 20 s, the retry 40 s, for at most
		// two attempts.
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
				1,
				1.0f));
		getQueue().add(request);
	}

	/**
	 * Add a request to the requestQueue, using a default tag.
	 *
	 * @param request
	 */
	public static <T> void addRequest(Request<T> request) {
		addRequestWithTag(request, TAG);
	}

	/**
	 * Cancel all requests by a specific tag
	 *
	 * @param tag
	 */
	public static void cancelRequests(Object tag) {
		// Before the queue exists there is nothing to cancel, so no queue is created here.
		if (requestQueue != null) {
			VolleyLog.d("cancel request: %s", tag);
			requestQueue.cancelAll(tag);
		}
	}

	public interface ResponseListener {
		public abstract  <T> void onSuccess(T t);
		public abstract void onError(Exception e);
	}

}
