/*
 * Holds one shared store for the screens in this package: a cached friend list, a table of
 * daily-report entries keyed by name, and the ids of posted notifications. The instance is created
 * on the first getInstance call, and its constructor fills the report table from string-array
 * resources. Screens store a fetched friend list with setFriends and then look entries up by uid.
 * The notification methods reach the system NotificationManager through the application instance.
 */
package com.bellarix.UI.ui.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.server.bean.mine.DailyReportItem;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.xlt.bbg.library.R;

import java.util.HashMap;
import java.util.LinkedList;

public class MineDataManager {
	private static MineDataManager instance = null;
	private LinkedList<FriendsData> friends = null;

	private HashMap<String, DailyReportItem> dailyReports = null;

	private LinkedList<Integer> notificationIds = null;

	private MineDataManager() {
		friends = new LinkedList<FriendsData>();
		dailyReports = new HashMap<String, DailyReportItem>();
		notificationIds = new LinkedList<Integer>();

		initDailyReports(XltbgApplication.getInstance());
	}

	private static void ensureInstance() {
		if(instance == null) {
			instance = new MineDataManager();
		}
	}

	public void initDailyReports(Context context) {
		if (context == null) {
			return;
		}

		// Fills only an empty table, so later calls keep the first contents.
		if (dailyReports != null && dailyReports.isEmpty()) {
			String[] nameList = context.getResources().getStringArray(
					R.array.daily_report_name);
			String[] pageNames = context.getResources().getStringArray(
					R.array.daily_report_name_url);
			// Matched to names by position. The name array may hold at most eight entries, and the
			// page-name array must hold at least as many, or the loop throws
			// ArrayIndexOutOfBoundsException.
			int[] iconIds = new int[] { R.drawable.icon_09,
					R.drawable.icon_10,
					R.drawable.icon_11,
					R.drawable.icon_12,
					R.drawable.icon_13,
					R.drawable.icon_14,
					R.drawable.icon_15,
					R.drawable.icon_17
			};

			int index = 0;
			int pageIndex = 0;
			for (String name : nameList) {
				DailyReportItem item = new DailyReportItem();
				item.name = name;
				item.iconId = iconIds[index];
				item.url = String.format("%s%s", "http://www.portal.example/", pageNames[pageIndex]);

				pageIndex++;
				index++;
				// When a name repeats, only the item built last is kept.
				dailyReports.put(name, item);
			}
		}
	}

	public static MineDataManager getInstance() {
		ensureInstance();
		return instance;
	}

	public LinkedList<FriendsData> getFriends() {
		return friends;
	}

	public HashMap<String, DailyReportItem> getDailyReports() {
		return dailyReports;
	}
	
	public DailyReportItem getDailyReport(String name) {
		if(dailyReports.containsKey(name)) {
			return dailyReports.get(name);
		} else {
			return null;
		}
	}

	/**
	 * Replaces the contents rather than the list object, so lists already returned by getFriends
	 * see the new entries.
	 */
	public void setFriends(LinkedList<FriendsData> friends) {
		this.friends.clear();
		this.friends.addAll(friends);
	}

	/**
	 * A null or empty uid gives null; non-numeric text throws NumberFormatException from
	 * Long.parseLong.
	 */
	public FriendsData findFriend(String uid) {
		if (!TextUtils.isEmpty(uid)) {
			return findFriendByUid(Long.parseLong(uid));
		}

		return null;
	}

	public FriendsData findFriendByUid(long uid) {
		for (FriendsData friend : friends) {
			if (uid == friend.uid) {
				return friend;
			}
		}
		return null;
	}

	/**
	 * Removes only the first entry with this uid; if there is no match, the list is unchanged.
	 */
	public void removeFriend(long uid) {
		int index = -1;

		for (int i = 0; i < friends.size(); i++) {
			FriendsData friend = friends.get(i);
			if (uid == friend.uid) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			friends.remove(index);
		}
	}

	public void clearFriends() {
		if (friends == null) {
			return;
		}

		if (!friends.isEmpty()) {
			friends.clear();
		}
	}

	public void addNotificationId(int id) {
		notificationIds.add(id);
	}

	/**
	 * Leaves notificationIds untouched, so cancelAllNotifications will cancel this id again.
	 */
	public void cancelNotification(int id) {
		XltbgApplication application = XltbgApplication.getInstance();
		NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	public void cancelAllNotifications() {
		XltbgApplication application = XltbgApplication.getInstance();
		NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		
		for (Integer id : notificationIds) {
			notificationManager.cancel(id);
		}

		notificationIds.clear();
	}
}
