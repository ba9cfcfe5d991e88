package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp (see openapi.WXAPIFactory for why WeChat is stood in
 * for): WeChat's answer to a request, handed to the app's WXEntryActivity through
 * IWXAPI.handleIntent. Only the member the app reads is here.
 */
public class BaseResp {

    /** 0 when the request succeeded, negative otherwise. */
    public int errCode;
}
