package com.bellarix.UI.server.bean.mine;

import android.app.Activity;
import android.text.TextUtils;

import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.feeds.FeedsDetailActivity;

/**
 * What a push message (its custom content {"op", "url"}) or a notice (omode, url) points to.
 * op 1: a feed, url is its guid; op 2: a web page at url; op 11: a web page at url, opened as
 * soon as the message is shown. Any other op (0 a plain message, 3 the message box itself) opens
 * nothing.
 */
public class CustomMessageData {
	public static final int OP_FEEDS = 1;
	public static final int OP_WEB = 2;
	public static final int OP_WEB_AT_ONCE = 11;

	public int op;
	public String url;

	public CustomMessageData() {

	}

	public void opAction(Activity activity) {
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}
		switch (op) {
		case OP_FEEDS:
			FeedsDetailActivity.startWithFeedsId(activity, url);
			break;
		case OP_WEB:
			ActivityWebBrowser.start(activity, url, "");
			break;
		case OP_WEB_AT_ONCE:
			// MainActivity hands on every message and each open browser page op 11 as well: only
			// MainActivity's opens the page, so it opens once
			if (!(activity instanceof ActivityWebBrowser)) {
				ActivityWebBrowser.start(activity, url, "");
			}
			break;
		default:
			break;
		}
	}
}
