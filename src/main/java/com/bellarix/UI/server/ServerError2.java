/*
 * Error sent by the server as JSON with code and message fields, which Gson maps through the
 * SerializedName annotations.
 */
package com.bellarix.UI.server;

import com.google.gson.annotations.SerializedName;

public class ServerError2 {
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public ServerError2(int code, String message) {

        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only codes 501, 502 and 503 count as retryable, and TaskBase.handleError uses this to choose
     * between a retry and marking the task failed.
     */
    public boolean isRetryable() {
        return this.code == 501 || this.code == 502 || this.code == 503;
    }

    @Override
    public String toString() {
        return "XLTError [code=" + code + ", message=" + message + "]";
    }
}
