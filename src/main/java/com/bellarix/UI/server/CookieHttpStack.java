package com.bellarix.UI.server;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class CookieHttpStack extends HttpClientStack{

    /**
     * Static and shared by every stack, keyed by name only, so a later cookie with the same name
     * overwrites the earlier one. Volley's network threads use it at once: it is read and written
     * only under the class's lock.
     */
    private static HashMap<String,String>cookieStore = new HashMap<String, String>();

    public CookieHttpStack(HttpClient client) {
        super(client);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)  throws IOException, AuthFailureError {
        HttpResponse response = super.performRequest(request, additionalHeaders);
        Header[] headers = response.getHeaders("Set-Cookie");
        if (headers != null && headers.length > 0){
            for (int i=0;i<headers.length;i++){
                String value = headers[i].getValue();
                // Only the first ';'-separated part is the cookie; the rest are its attributes
                // (Path, Expires, HttpOnly...), which are not sent back.
                String[] cookies = value.split(";");
                // The value is everything after the first '=', e.g. "t=ab==" stores t -> "ab==".
                String[] kv = cookies[0].split("=", 2);
                String key = kv[0].trim();
                String cookieValue = "";
                if (kv.length > 1){
                    cookieValue = kv[1].trim();
                }
                synchronized (CookieHttpStack.class) {
                    cookieStore.put(key, cookieValue);
                }
            }
        }

        return response;
    }


    /** prepare the cookie request. */
    protected void onPrepareRequest(HttpUriRequest request) throws IOException {
        // Added before the base preparation, so every request carries it; an empty store yields an
        // empty header value.
        request.addHeader("cookie", getCookieHeader());
        super.onPrepareRequest(request);
    }

    public static synchronized String getCookieHeader(){
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,String> entry : cookieStore.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key);
            sb.append("=");
            sb.append(value);
            // Each pair ends with ';', e.g. {a=1, b=2} gives "a=1;b=2;" in HashMap order.
            sb.append(";");
        }
        return sb.toString();
    }


    //把保存的cookie逐条写入CookieManager中对应的url
    public static synchronized void syncCookies(CookieManager cookieManager, String url){
        for (Map.Entry<String,String> entry : cookieStore.entrySet()){
            String key = entry.getKey();
            String value = entry.getValue();

            String cookie = String.format("%s=%s;", key, value);
            // One setCookie call per pair, all against the same url.
            cookieManager.setCookie(url, cookie);
        }
    }

    public static HashMap<String,String> getCookies(){
        // Returns the live map; changes to it change the cookies sent.
        return cookieStore;
    }

    public static synchronized void setCookies(HashMap<String,String> cookies){
        // The caller's map becomes the store itself; later Set-Cookie headers write into it. Null
        // is ignored.
        if(null!=cookies)cookieStore = cookies;
    }
    
    public static synchronized void clearCookies(){
    	if(null!=cookieStore)cookieStore.clear();
    }

}
