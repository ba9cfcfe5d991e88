package com.tencent.connect.share;

/**
 * Stand-in for the QQ open SDK's QQShare (see com.tencent.tauth.Tencent for why QQ is stood in
 * for): the keys and values of the Bundle that Tencent.shareToQQ takes. Only the ones the app uses
 * are here.
 */
public class QQShare {

    /** int: what kind of share, e.g. SHARE_TO_QQ_TYPE_DEFAULT. */
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    /** A web page with a title, a summary, a link and a picture. */
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
    /** int: flags, SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN or SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE. */
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";
    /** Opens the share straight into QZone. */
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
    /** Hides the QZone item in QQ's share panel. */
    public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 2;

    private QQShare() {
    }
}
