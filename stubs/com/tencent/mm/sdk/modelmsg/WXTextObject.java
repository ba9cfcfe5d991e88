package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXTextObject (see openapi.WXAPIFactory for why WeChat is stood in
 * for): a plain text to share.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
