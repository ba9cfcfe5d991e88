package com.bellarix.UI.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellarix.UI.XltbgApplication;

/**
 * The account's local store (SharedPreferences "account"): the saved login reply, the push token,
 * one-time flags, the unread message count and long values such as sync times.
 *
 * The one-time flags come in three families, each with its own keys: isShown/markShown (e.g. the
 * first-run splash), shouldShowGuide/markGuideShown (the tab guides) and isFirstRun/markFirstRun.
 */
public class AccountManager {

	private static final String PREFS_NAME = "account";
	private static final String KEY_LOGIN_JSON = "login_json";
	private static final String KEY_LAST_LOGIN = "last_login_time";
	private static final String KEY_TOKEN = "push_token";
	private static final String KEY_UNREAD_COUNT = "unread_count";
	private static final String PREFIX_SHOWN = "shown_";
	private static final String PREFIX_GUIDE = "guide_shown_";
	private static final String PREFIX_FIRST_RUN = "first_run_done_";
	private static final String PREFIX_LONG = "long_";

	private static AccountManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	private AccountManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** One instance per application context (a new one when the application was created anew). */
	public static synchronized AccountManager getInstance() {
		Context context = XltbgApplication.getContext();
		if (instance == null || instance.context != context) {
			instance = new AccountManager(context);
		}
		return instance;
	}

	/** The saved login reply (JSON), or null when none is saved. */
	public String getLoginJson() {
		return prefs.getString(KEY_LOGIN_JSON, null);
	}

	public void setLoginJson(String json) {
		prefs.edit().putString(KEY_LOGIN_JSON, json).commit();
	}

	/** Records the time of the last successful login. */
	public void notifyLogin() {
		prefs.edit().putLong(KEY_LAST_LOGIN, System.currentTimeMillis()).commit();
	}

	/** The push token last registered with the server, "" when none. */
	public String getToken() {
		return prefs.getString(KEY_TOKEN, "");
	}

	public void setToken(String token) {
		prefs.edit().putString(KEY_TOKEN, token).commit();
	}

	/** A stored long value, 0 when absent. */
	public long getLong(String key) {
		return prefs.getLong(PREFIX_LONG + key, 0L);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(PREFIX_LONG + key, value).commit();
	}

	/** True once markShown(key) was called, e.g. after the first-run splash was passed. */
	public boolean isShown(String key) {
		return prefs.getBoolean(PREFIX_SHOWN + key, false);
	}

	public void markShown(String key) {
		prefs.edit().putBoolean(PREFIX_SHOWN + key, true).commit();
	}

	/** True until markGuideShown(key) is called. */
	public boolean shouldShowGuide(String key) {
		return !prefs.getBoolean(PREFIX_GUIDE + key, false);
	}

	public void markGuideShown(String key) {
		prefs.edit().putBoolean(PREFIX_GUIDE + key, true).commit();
	}

	/** True until markFirstRun(key) is called. */
	public boolean isFirstRun(String key) {
		return !prefs.getBoolean(PREFIX_FIRST_RUN + key, false);
	}

	public void markFirstRun(String key) {
		prefs.edit().putBoolean(PREFIX_FIRST_RUN + key, true).commit();
	}

	public int getUnreadCount() {
		return prefs.getInt(KEY_UNREAD_COUNT, 0);
	}

	public void setUnreadCount(int count) {
		prefs.edit().putInt(KEY_UNREAD_COUNT, count).commit();
	}

	/** The unread count as the badge text, "" when there is nothing unread. */
	public String getMsgNumber() {
		int count = getUnreadCount();
		return count > 0 ? String.valueOf(count) : "";
	}
}
