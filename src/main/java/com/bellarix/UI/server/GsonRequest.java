/*
 * Sends a Volley request to the server address plus a given query string and turns the JSON reply
 * into a Java object of the requested class. The constructor builds the full URL, keeps an
 * optional body string under the form field "para", and installs an error listener that maps
 * Volley failures to ServerError2 codes. parseNetworkResponse reads the "res" envelope, records
 * any server-side failure in the status field and deserializes the payload with Gson.
 * deliverResponse then reads that field to decide between passing the object on, showing a toast,
 * or ending the session.
 */
package com.bellarix.UI.server;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;
import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.util.Logger;
import com.bellarix.UI.util.ToastUtil;
import com.xlt.bbg.library.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by
 * Gson.
 */

public class GsonRequest<T> extends Request<T> {
	private static final String TAG = "GsonRequest";

	/**
	 * Target class for Gson; when it is JSONObject itself, the "data" object of the reply is
	 * returned directly and Gson is skipped.
	 */
	private final Class<T> dataClass;
	private final Class<ServerError2> responseType = ServerError2.class;
	private final ResponseListener<T> listener;
	/**
	 * Written by parseNetworkResponse and read later by deliverResponse for the same request; null
	 * means the reply counts as success.
	 */
	private ServerError2 status = null;
	/**
	 * Stays null when no body string is given; otherwise holds the single entry "para".
	 */
	private Map<String, String> params;
	// URLs whose "not logged in" result is passed to the listener instead of logging out
	private static HashSet<String> silentUrls = new HashSet<String>();
	static {
		// getUrl() returns the full address, so entries are built with the same base prefix the
		// constructor adds. Otherwise contains() would never match. Built once, when the class
		// loads, so the server address must be set before the first request.
		String url ="mod=member&ac=dynamic_del_list&cmdcode=46";
		url = String.format("%s?%s", RequestHelper.getServerUrl(), url);
		silentUrls.add(url);
	}

	/**
	 * Convenience form for a GET with no body string.
	 */
	public GsonRequest(String url, Class<T> clazz, ResponseListener<T> listener) {
		this(Method.GET, url, null, clazz, listener);
	}

	/**
	 * Convenience form that keeps a body string but uses GET; Volley writes a request body only
	 * for methods such as POST, so the string is stored but not sent.
	 */
	public GsonRequest(String url, String param, Class<T> clazz,
			ResponseListener<T> listener) {
		this(Method.GET, url, param, clazz, listener);
	}

	public GsonRequest(int method, String url, String params, Class<T> clazz,
			final ResponseListener<T> listener) {
		// The url argument is only a query string. It is appended to the server address
		// (RequestHelper.getServerUrl()) after a '?'.
		super(method, String.format("%s?%s", RequestHelper.getServerUrl(), url),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ServerError2 err = null;
						if (err == null) {

							// Volley's NoConnectionError is a subclass of NetworkError, so it must
							// be tested first; otherwise a missing connection would be reported as
							// 502.
							if (error instanceof TimeoutError) {
								err = new ServerError2(501,
										"连接超时，请重试");
							} else if (error instanceof NoConnectionError) {
								err = new ServerError2(503,
										"暂无网络，请稍候再试");
							} else if (error instanceof NetworkError) {
								err = new ServerError2(502,
										"网络错误，请重试");
							} else if (error instanceof ServerError) {
								err = new ServerError2(504,
										"服务器错误，请重试");
							} else if (error instanceof ParseError) {
								err = new ServerError2(505,
										"系统数据解析错误，请重试");
							} else {
								// Any other failure becomes code 500, carrying Volley's message
								// or, when that is null, a fixed fallback text.
								err = new ServerError2(500, error.getMessage() == null ? "系统错误"
										: error.getMessage());
							}
						}
						
						// Codes 501 to 503 (timeout, no connection, network error) show no toast,
						// but the caller still gets the error through the listener.
						if(err.getCode() != 501 && err.getCode() != 502 && err.getCode() != 503){
							ToastUtil.makeText(XltbgApplication.getContext(), err.getMessage()).show();
						}
						// Failures reach the caller here with a null response, including
						// ParseError results returned by parseNetworkResponse.
						listener.onResult(null, err);
					}
				});
		Logger.log(TAG, url);
		// A null or empty string leaves params null, so getParams returns null and no form field
		// is sent.
		if (!TextUtils.isEmpty(params)) {
			this.params = new HashMap<String, String>();
			this.params.put("para", params);
		}
		this.dataClass = clazz;
		this.listener = listener;
		status = null;
	}

	private void handleError(VolleyError error) {
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header; an unknown one throws
			// UnsupportedEncodingException, which ends as a ParseError.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Logger.log(TAG, json);
			JSONObject jsonObject = new JSONObject(json);
			// Cleared first so that a reply without an error code takes the success path in
			// deliverResponse.
			status = null;
			// Without a "res" key the whole body is handed to Gson and treated as success.
			if (jsonObject.has("res")) {
				int code = jsonObject.getInt("res");
				if (code == 1) {
					// With res 1 but no "data" key, the whole body, envelope included, goes to
					// Gson; getJSONObject throws JSONException when "data" is not an object, which
					// becomes a ParseError.
					if (jsonObject.has("data")) {
						if (dataClass.equals(JSONObject.class)) {
							return Response.success((T) jsonObject
									.getJSONObject("data"), HttpHeaderParser
									.parseCacheHeaders(response));
						}
						// Example: {"res":1,"data":{"id":5}} with a bean class leaves json as
						// {"id":5}, and only that object is deserialized.
						json = jsonObject.getJSONObject("data")
								.toString();
					}
				} else if (code == 2) {
					status = new ServerError2(2, "未登录");
				} else if (code == 3) {
					status = new ServerError2(3, "参数有误");
				} else {
					// getString throws JSONException when "msg" is missing, so such a reply ends
					// as a ParseError instead of a status; an empty "msg" is replaced by a
					// fallback text.
					String errorMsg = jsonObject.getString("msg");
					Logger.log(TAG, errorMsg);
					if (TextUtils.isEmpty(errorMsg))
						errorMsg = "未知错误";
					status = new ServerError2(code, errorMsg);
				}
			}
			// Failure codes also reach this line and return success, with the whole body parsed by
			// Gson; deliverResponse then passes null with the status instead of this object.
			return Response.success(RequestHelper.gson.fromJson(json,
					dataClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (JSONException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// No status recorded while parsing, so the caller receives the parsed object with no
		// error.
		if (status == null) {
			this.listener.onResult(response, null);
		} else {
			// getUrl() is the full address built in the constructor, so it can match the
			// silentUrls entries; for any other URL the listener is never called, and the user
			// sees a toast and is logged out.
			if (status.getCode() == 2) {
				Logger.log(Thread.currentThread().getName() + "," + "unlogin"
						+ "," + getUrl());
				if (silentUrls.contains(getUrl())) {
					listener.onResult(null, status);
				} else {
					ToastUtil.makeText(XltbgApplication.getContext(), "登录信息已过期，请重新登录")
							.show();
					UserSession.logout(false);
				}
			} else {
				// A non-empty message is toasted unless the server code is 501 to 503, matching
				// the rule in the error listener; an empty message gets the generic network error
				// string.
				if (!TextUtils.isEmpty(status.getMessage())) {
					if(status.getCode() != 501 && status.getCode() != 502 && status.getCode() != 503)
						ToastUtil.makeText(XltbgApplication.getContext(), status.getMessage())
								.show();
				} else {
					ToastUtil.makeText(XltbgApplication.getContext(),
							R.string.global_network_error).show();
				}
				listener.onResult(null, status);
			}
		}

	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}

	/**
	 * On success rspErr is null; on any reported failure response is null and rspErr holds the
	 * code and message.
	 */
	public interface ResponseListener<T> {
		void onResult(T response, ServerError2 rspErr);
	}
}
