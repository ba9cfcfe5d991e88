/*
 * Callback that receives either a parsed result or a ServerError2 from a request.
 */
package com.bellarix.UI.server;

public interface ResponseCallback<T> {
    void onResponse(T result, ServerError2 error);
}
