package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage (see openapi.WXAPIFactory for why WeChat is stood
 * in for): the message a share sends, with a title, a description and one media object (a web
 * page, a text). Only the members the app uses are here.
 */
public class WXMediaMessage {

    /** What a message carries: WXWebpageObject or WXTextObject. */
    public interface IMediaObject {
    }

    public String title;

    public String description;

    public IMediaObject mediaObject;

    /**
     * The thumbnail WeChat would show with the message. The stand-in WeChat (see
     * openapi.WXAPIFactory) shows no message, so nothing reads it and it is not kept.
     */
    public void setThumbImage(Bitmap thumb) {
    }
}
