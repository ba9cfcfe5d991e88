package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp (see openapi.WXAPIFactory for why WeChat is stood in
 * for): WeChat's answer to a request, handed to the app's WXEntryActivity through
 * IWXAPI.handleIntent. Only the members the app reads, and the ones the answer carries, are here.
 */
public class BaseResp {

    /** 0 when the request succeeded, negative otherwise. */
    public int errCode;

    /** A text about the outcome, may be null. */
    public String errStr;

    /** The transaction of the request this answers. */
    public String transaction;
}
