package com.bellarix.UI;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bellarix.UI.server.RequestHelper;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base application of the library. It holds the process-wide instance and context, keeps the list
 * of open screens (BaseFragmentActivity registers each one) and, at start, sets up the image
 * loader and the request queue and restores the saved login session.
 */
public class XltbgApplication extends Application {

	private static XltbgApplication instance;
	private static Context context;

	private final List<Activity> activities = new LinkedList<Activity>();

	public static XltbgApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// First, as every getInstance()/getContext() and AppConfig's static fields depend on it.
		instance = this;
		context = this;

		initImageLoader();
		RequestHelper.init(this);
		// The login saved by the last run (see UserSession.login): the account for the automatic
		// login on the welcome screen, and its local database when the user is still logged in.
		UserSession.reloadSession();
	}

	private void initImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			// left over from an earlier application object in this process
			loader.destroy();
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(ImageOptions.defaultOptions)
				.build();
		loader.init(config);
	}

	/** Called by every screen when it is created. */
	public void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
	}

	/** Called by every screen when it is destroyed. */
	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	/**
	 * Closes every open screen, before the login flow starts anew after a change of the login
	 * state. The session and the saved login stay, the welcome screen routes with them; after a
	 * logout (uid marked -1) the saved password goes, so that no later start logs in by itself.
	 */
	public void clearSession() {
		if (UserSession.getUid() <= 0) {
			UserSession.setPassword("");
		}
		List<Activity> open;
		synchronized (activities) {
			open = new ArrayList<Activity>(activities);
		}
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Marks the user logged out after the server refused the session, without opening any screen
	 * (the caller opens the login screen itself). The saved username stays, so the login screen is
	 * filled with it; the saved password goes, as with clearSession.
	 */
	public void logout() {
		if (UserSession.session != null && UserSession.session.member != null) {
			UserSession.session.member.uid = -1;
		}
		UserSession.setPassword("");
	}
}
