package com.tencent.android.tpush;

/**
 * Stand-in for the XG push SDK's XGIOperateCallback (see XGPushManager): the outcome of an
 * operation such as a registration, given to the caller besides the broadcast to the receiver.
 */
public interface XGIOperateCallback {

    /** data is the push token for a registration. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
