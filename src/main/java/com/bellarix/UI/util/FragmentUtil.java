package com.bellarix.UI.util;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Adds fragments without a container (dialogs, headless fragments). A tag already held by the
 * activity's fragment manager is not added a second time, e.g. after the activity was recreated.
 */
public class FragmentUtil {

	public static void addFragment(FragmentActivity activity, Fragment fragment, String tag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.findFragmentByTag(tag) != null) {
			return;
		}
		fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
	}

	public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.findFragmentByTag(tag) != null) {
			return;
		}
		dialog.show(fm, tag);
	}
}
