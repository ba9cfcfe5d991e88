package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq (see openapi.WXAPIFactory for why WeChat is stood in
 * for): a request the app sends to WeChat. Only the members the app uses are here.
 */
public abstract class BaseReq {

    /** Identifies one request; WeChat's answer carries the same value back. */
    public String transaction;

    /** The kind of request. */
    public abstract int getType();
}
