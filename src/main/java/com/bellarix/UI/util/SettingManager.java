package com.bellarix.UI.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellarix.UI.XltbgApplication;

/**
 * The user's settings (SharedPreferences "settings"), as switched on the settings screen.
 */
public class SettingManager {

	private static final String PREFS_NAME = "settings";
	private static final String KEY_WIFI_ON = "wifi_on";

	private static SettingManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	private SettingManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SettingManager getInstance() {
		Context context = XltbgApplication.getContext();
		if (instance == null || instance.context != context) {
			instance = new SettingManager(context);
		}
		return instance;
	}

	/** The wifi switch of the settings screen, off until switched on. */
	public boolean isWifiOn() {
		return prefs.getBoolean(KEY_WIFI_ON, false);
	}

	public void setWifiOn(boolean on) {
		prefs.edit().putBoolean(KEY_WIFI_ON, on).commit();
	}
}
