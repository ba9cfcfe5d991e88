package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI (see WXAPIFactory for why WeChat is stood in for and how
 * it behaves). Only the members the app calls are here.
 */
public interface IWXAPI {

    /** Registers the app with WeChat; true once WeChat has it. */
    boolean registerApp(String appId);

    /** Sends a request to WeChat; true once sent. WeChat answers by starting WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /**
     * Decodes an intent WeChat sent to the app and hands what it carries to the handler; false when
     * the intent carries nothing from WeChat.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
