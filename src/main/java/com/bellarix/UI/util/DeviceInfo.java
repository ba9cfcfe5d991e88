package com.bellarix.UI.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bellarix.UI.XltbgApplication;

import java.util.regex.Pattern;

/**
 * Facts about the app and the device's network, read through the application context.
 */
public class DeviceInfo {

	/** A mainland mobile number: 11 digits starting with 1. */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

	/** The app's versionName, "" when the package cannot be read. */
	public static String getAppVersion() {
		Context context = XltbgApplication.getContext();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName != null ? info.versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The type of the active network, "WIFI" or "MOBILE" for instance, "NONE" without one. */
	public static String getNetworkType() {
		NetworkInfo info = getActiveNetwork();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		return info.getTypeName();
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isValidPhoneNumber(String number) {
		return number != null && PHONE_NUMBER.matcher(number).matches();
	}

	private static NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) XltbgApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}
}
