package com.bellarix.UI.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds toasts; the caller shows them. Without a duration a toast is short.
 */
public class ToastUtil {

	public static Toast makeText(Context context, CharSequence text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
