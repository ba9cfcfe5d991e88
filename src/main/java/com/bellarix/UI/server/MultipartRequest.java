/*
 * Sends a POST whose multipart body holds files and UTF-8 text fields, and turns the JSON reply
 * into a typed result for a GsonRequest.ResponseListener. The constructor builds the whole
 * multipart entity once. Volley then reads its content type and bytes through getBodyContentType
 * and getBody. parseNetworkResponse reads the reply's res code and records a ServerError2 in
 * lastError. deliverResponse later checks that field to choose between a plain success, a toast
 * with an error, or a forced return to login. Transport failures skip that path and reach the
 * listener through the error listener set up in the constructor.
 */
package com.bellarix.UI.server;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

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
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.ui.user.LoginActivity;
import com.bellarix.UI.util.Logger;
import com.bellarix.UI.util.ToastUtil;
import com.xlt.bbg.library.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest<T> extends Request<T> {
	/**
	 * Built once in the constructor and used by both getBodyContentType and getBody, so the
	 * boundary named in the header matches the body that is written.
	 */
	private MultipartEntity entity = new MultipartEntity();

	private static final String TAG = "MultiPartRequest";

	/**
	 * Written by parseNetworkResponse and read by deliverResponse. Volley runs those in that order
	 * for each reply, so delivery sees the value set while parsing that same reply.
	 */
	private ServerError2 lastError = null;

	private final Gson gson;

	private final Class<T> responseType;

	private final GsonRequest.ResponseListener<T> listener;

	private List<File> files;
	private String fileFieldName;
	private Map<String, String> formParams;

	public MultipartRequest(String url, String fileFieldName, List<File> files,
			Map<String, String> formParams, final Class<T> type,
			final GsonRequest.ResponseListener<T> responseListener) {
		// Volley failures never reach parseNetworkResponse. This listener maps them to
		// ServerError2 codes 500 to 505 and hands them straight to the listener, with no toast.
		super(Request.Method.POST, url, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ServerError2 err = null;
				if (err == null) {
					if (error instanceof TimeoutError) {
						err = new ServerError2(501, "连接超时，请重试");
					} else if (error instanceof NoConnectionError) {
						err = new ServerError2(503, "暂无网络，请稍候再试");
					} else if (error instanceof NetworkError) {
						err = new ServerError2(502, "网络错误，请重试");
					} else if (error instanceof ServerError) {
						err = new ServerError2(504, "服务器错误，请重试");
					} else if (error instanceof ParseError) {
						err = new ServerError2(505, "系统数据解析错误，请重试");
					} else {
						// Any other VolleyError becomes code 500, carrying its own message or a
						// generic text when it has none.
						err = new ServerError2(500, error.getMessage() == null ? "系统错误"
								: error.getMessage());
					}
				}

				logError(err);
				responseListener.onResult(null, err);
			}
		});
		Logger.debug(TAG, url);
		this.responseType = type;
		this.listener = responseListener;
		lastError = null;
		gson = new Gson();
		this.files = files;
		this.fileFieldName = fileFieldName;
		this.formParams = formParams;
		// Must run after files, fileFieldName and formParams are assigned, because it reads them;
		// changing those fields afterwards does not alter the body.
		buildEntity();
	}

	/**
	 * Files go in first, each as its own part under the same field name, then one UTF-8 text part
	 * per form entry. With no files and no params the entity has no parts.
	 */
	private void buildEntity() {
		if (files != null && files.size() > 0) {
			for (File file : files) {
				entity.addPart(fileFieldName, new FileBody(file));
			}
			long contentLength = entity.getContentLength();
			Log.d("", files.size() + "个，长度：" + contentLength);
		}

		try {
			if (formParams != null && formParams.size() > 0) {
				for (Map.Entry<String, String> entry : formParams.entrySet()) {
					entity.addPart(entry.getKey(), new StringBody(entry
							.getValue(), Charset.forName("UTF-8")));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// 这里不可能执行这个语句
			VolleyLog.e("UnsupportedEncodingException");
		}

	}

	@Override
	public String getBodyContentType() {
		// The multipart content type carries the boundary string the entity writes between parts,
		// so the server can split them.
		return this.entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole body, file contents included, is held in memory before Volley sends it.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			// A body cut short is not sent: the request fails (code 500) instead.
			throw new AuthFailureError();
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		try {
			// Decodes with the charset from the Content-Type header; Volley's HttpHeaderParser
			// falls back to ISO-8859-1 when none is given.
			String json = new String(response.data, HttpHeaderParser
					.parseCharset(response.headers));
			Logger.debug(TAG, json);
			JSONObject jsonObject = new JSONObject(json);
			lastError = null;
			// Only res 1 unwraps data. Res 2, 3 and 101 to 200 record an error, and any other
			// value or a missing res key leaves lastError null, so the reply is delivered as a
			// success. For example, res 105 with msg "busy" sets lastError to (105, "busy"); the
			// whole body is still parsed into the type, and deliverResponse then shows "busy" and
			// passes a null result with that error.
			if (jsonObject.has("res")) {
				int code = jsonObject.getInt("res");
				if (code == 1) {
					lastError = null;
					if (jsonObject.has("data")) {
						// A caller that asks for JSONObject gets the data object itself, and Gson
						// is not used.
						if (responseType.equals(JSONObject.class)) {
							return (Response<T>) Response.success(jsonObject
									.getJSONObject("data"), HttpHeaderParser
									.parseCacheHeaders(response));
						}
						// Gson then parses only the data object. With res 1 but no data key, the
						// whole body is parsed instead.
						json = jsonObject.getJSONObject("data").toString();
					}
				} else if (code == 2) {
					lastError = new ServerError2(2, "未登录");
				} else if (code == 3) {
					lastError = new ServerError2(3, "参数有误");
				} else if (code >= 101 && code <= 200) {
					String msg = jsonObject.getString("msg");
					Logger.debug(TAG, msg);
					lastError = new ServerError2(code, msg);
				}
			}

			return Response.success(gson.fromJson(json, responseType),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON, an unknown charset and a body that does not fit the type all end up
			// as ParseError, which Volley hands to the error listener as code 505.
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
	public Map<String, String> getHeaders() throws AuthFailureError {
		VolleyLog.d("getHeaders");
		Map<String, String> headers = super.getHeaders();

		// Volley's base class returns the immutable Collections.emptyMap(); swapping in a HashMap
		// gives callers a map they can add entries to.
		if (headers == null || headers.equals(Collections.emptyMap()))
			headers = new HashMap<String, String>();

		return headers;
	}

	@Override
	protected void deliverResponse(T response) {
		if (lastError == null) {
			listener.onResult(response, null);
		} else {
			// Code 2 logs the user out and opens LoginActivity from the application context, which
			// needs FLAG_ACTIVITY_NEW_TASK. The early return means the listener is not called in
			// this case.
			if (lastError.getCode() == 2) {
				ToastUtil.makeText(XltbgApplication.getContext(), "登录信息已过期，请重新登录").show();
				Intent intent = new Intent(XltbgApplication.getContext(),
						LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				XltbgApplication.getInstance().logout();
				XltbgApplication.getContext().startActivity(intent);
				return;
			}
			// Any other error shows the server's message, or a generic network string when the
			// message is empty, before the listener gets a null result together with the error.
			if (!TextUtils.isEmpty(lastError.getMessage())) {
				ToastUtil.makeText(XltbgApplication.getContext(), lastError.getMessage())
						.show();
			} else {
				ToastUtil
						.makeText(XltbgApplication.getContext(),
								R.string.global_network_error).show();
			}
			listener.onResult(null, lastError);
		}
	}

	private static void logError(ServerError2 error) {
		Logger.error(TAG, error.getCode() + ":" + error.getMessage());
	}

}
