package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's XGPushRegisterResult (see XGPushBaseReceiver): the outcome of a
 * registration, with the device's push token.
 */
public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
