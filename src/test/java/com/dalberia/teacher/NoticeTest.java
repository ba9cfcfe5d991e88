/*
 * Tests the notice tab and push messages. They cover paging older and newer notices, the locally
 * kept copy used when the server is down, and the empty state. They also cover what a tapped
 * notice or a clicked push opens, push token registration, and the unread badge. noticeTab must
 * run before pull(), because it stores the fragment in the notices field. push() sends the
 * broadcast the push library would send and then idles the main looper, so the app's receiver has
 * handled it before the test asserts. Row helpers skip the pull-to-refresh list's header views, so
 * index 0 is always the first notice.
 */
package com.dalberia.teacher;

import static com.dalberia.teacher.HomeTest.drag;
import static com.dalberia.teacher.HomeTest.loadedUrl;
import static com.dalberia.teacher.HomeTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.server.bean.notice.NoticeInfo;
import com.bellarix.UI.server.bean.notice.ReqListNotice;
import com.bellarix.UI.ui.NoticeFragment;
import com.bellarix.UI.ui.feeds.FeedsDetailActivity;
import com.bellarix.UI.util.AccountManager;
import com.dalberia.teacher.ui.MainActivity;
import com.dalberia.teacher.ui.WelcomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.Data;
import server.NoticeEndpoints;

/** Issue 7: the notice tab, what a notice or a push message opens, push registration, the badge. */
public class NoticeTest extends AppTestBase {

	/**
	 * The notice tab fragment, set by the latest noticeTab call. pull() and the empty-state test
	 * read views through it.
	 */
	private NoticeFragment notices;

	/** Opens the notice tab, which loads its list anew, and gives the list once loaded. */
	private ListView noticeTab(MainActivity main) {
		click(main, R.id.main_bottom_notice);
		// The tab starts a fresh load on opening. The fragment is looked up only after the pending
		// requests finish.
		waitForRequests();
		notices = (NoticeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_notice);
		return pull().getRefreshableView();
	}

	private PullToRefreshListView pull() {
		return notices.getView().findViewById(R.id.pull_refresh_list);
	}

	private static int count(ListView list) {
		// Header and footer views count as list items, so they are subtracted. For example,
		// getCount 12 with one header and one footer gives 10 notices.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The id of the notice in the given row. */
	private static long row(ListView list, int i) {
		// The row index is shifted past the headers before reading the NoticeInfo at that
		// position.
		return ((NoticeInfo) list.getItemAtPosition(i + list.getHeaderViewsCount())).id;
	}

	/** What the push service broadcasts to the app (see XGPushBaseReceiver). */
	private static void push(String type, String customContent, long number) {
		// The same number goes in twice: as the int notification id and as the long action type.
		Intent intent = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("xg_type", type).putExtra("custom_content", customContent)
				.putExtra("notification_id", (int) number).putExtra("action_type", number);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling makes the app's broadcast receiver run now rather than at some later point in the
		// test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNoticeTabListsNewestFirstAddsOlderOnesAtTheEndAndNewerOnesOnPullingDown() throws Exception {
		MainActivity main = loginAsTeacher();
		ListView list = noticeTab(main);
		waitFor("the notices", () -> count(list) == 10);
		for (int i = 0; i < 10; i++) {
			// The first load lists ten notices, with ids 1 to 10 in row order.
			assertEquals(i + 1, row(list, i));
		}

		// Selecting the last notice and dragging up by the full list height triggers loading more.
		// Twelve rows then means two older notices were added at the end.
		list.setSelection(list.getHeaderViewsCount() + 9);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull(), -pull().getHeight());
		waitFor("the older notices", () -> count(list) == 12);
		assertEquals(12, row(list, 11));

		Data.Notice n = new Data.Notice();
		n.id = 20;
		n.ruid = 1001;
		// dateline is in seconds, hence the division of the millisecond clock.
		n.dateline = System.currentTimeMillis() / 1000;
		n.omode = 2;
		n.nickname = "向阳幼儿园";
		n.content = "明天放假";
		n.url = "http://www.portal.example/notice.php?ac=view&id=20";
		synchronized (server) {
			server.getData().notices.add(n);
		}
		// Back at the top, dragging down by the list height refreshes. The new notice, id 20,
		// comes first and the old first row, id 1, follows it.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull(), pull().getHeight());
		waitFor("the new notice", () -> count(list) == 13);
		assertEquals(20, row(list, 0));
		assertEquals(1, row(list, 1));
	}

	@Test
	public void withoutTheServerTheNoticesKeptFromTheLastListShow() throws Exception {
		MainActivity main = loginAsTeacher();
		ListView list = noticeTab(main);
		waitFor("the notices", () -> count(list) == 10);
		// The wait for the local copy to hold all ten comes before the server is stopped;
		// otherwise the offline start might find nothing kept.
		waitFor("the kept copy", () -> LocalDatabase.getInstance().queryNotices(new ReqListNotice(0, 0L), false).size() == 10);

		// a new start while the server can't be reached: the saved account still leads in
		server.stop();
		restartApp();
		WelcomeActivity welcome = (WelcomeActivity) launch();
		// Even though login fails, the welcome screen starts the next activity, which the test
		// then follows into the main screen.
		waitFor("the failed login", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		ListView kept = noticeTab(follow(welcome, MainActivity.class));
		waitFor("the kept notices", () -> count(kept) == 10);
		assertEquals(View.VISIBLE, kept.getVisibility());
		assertEquals(1, row(kept, 0));
		assertEquals(10, row(kept, 9));
	}

	@Test
	public void withoutNoticesTheTabShowsItsEmptyState() throws Exception {
		List<Data.Notice> later;
		synchronized (server) {
			later = new ArrayList<>(server.getData().notices);
			// The notices are copied aside and cleared so the first load comes back empty, then
			// restored later in the test.
			server.getData().notices.clear();
		}
		MainActivity main = loginAsTeacher();
		ListView list = noticeTab(main);
		View empty = notices.getView().findViewById(R.id.content_empty_view);
		waitFor("the empty state", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// An empty answer is not a failure: only the empty view shows, while both the list and the
		// failure view are gone.
		assertEquals(View.GONE, notices.getView().findViewById(R.id.load_fail_view).getVisibility());

		// notices come later (the badge counts one): the tab opened again lists them
		click(main, R.id.main_bottom_home);
		synchronized (server) {
			server.getData().notices.addAll(later);
		}
		// A shown push while the tab is closed raises the badge to 1.
		push("notification_showed", "{\"op\":1,\"url\":\"FEED-1001-1\"}", 7);
		assertEquals("1", shown(main, R.id.tv_msg_number));
		noticeTab(main);
		waitFor("the notices", () -> count(list) == 10);
	}

	@Test
	public void aTappedNoticeOpensWhatItPointsTo() throws Exception {
		MainActivity main = loginAsTeacher();
		ListView list = noticeTab(main);
		waitFor("the notices", () -> count(list) == 10);
		// top skips the header rows, so top is the first notice and top + 2 the third.
		int top = list.getHeaderViewsCount();

		tap(list, top);
		Intent feed = next(main);
		assertEquals(FeedsDetailActivity.class.getName(), feed.getComponent().getClassName());
		// The first notice points to a feed, so it opens the feed details with that feed's id.
		assertEquals("FEED-1001-1", feed.getStringExtra("feeds_id"));

		tap(list, top + 2);
		// The third notice carries a page address, which the started activity loads.
		assertEquals("http://www.portal.example/notice.php?ac=view&id=3", loadedUrl(next(main)));
	}

	@Test
	public void afterLoginTheAppRegistersForPushAndTheServerKeepsItsToken() throws Exception {
		loginAsTeacher();
		waitFor("the token on the server", () -> NoticeEndpoints.pushToken(server, TEACHER) != null);
		// The token is checked in two steps: first the server gets one, then it must equal the
		// token the app keeps.
		waitFor("the token kept", () -> NoticeEndpoints.pushToken(server, TEACHER)
				.equals(AccountManager.getInstance().getToken()));
	}

	@Test
	public void aShownPushCountsOnTheBadgeUntilTheNoticeTabOpensAndOp11RunsAtOnce() throws Exception {
		MainActivity main = loginAsTeacher();
		TextView badge = main.findViewById(R.id.tv_msg_number);
		assertEquals(View.GONE, badge.getVisibility());
		push("notification_showed", "{\"op\":1,\"url\":\"FEED-1001-1\"}", 7);
		push("notification_showed", "{\"op\":2,\"url\":\"http://www.portal.example/notice.php?ac=view&id=3\"}", 8);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Two shown pushes make the badge read 2, and neither of them opens anything by itself.
		assertEquals("2", badge.getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Opening the notice tab clears both the badge and the kept unread count.
		noticeTab(main);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, AccountManager.getInstance().getUnreadCount());

		// A push with op 11 opens its page at once, and the unread count stays 0.
		push("notification_showed", "{\"op\":11,\"url\":\"http://www.portal.example/notice.php?ac=view&id=9\"}", 9);
		assertEquals("http://www.portal.example/notice.php?ac=view&id=9", loadedUrl(next(main)));
		assertEquals(0, AccountManager.getInstance().getUnreadCount());
		assertEquals(View.GONE, badge.getVisibility());
		// with that page open, the next one opens once too
		push("notification_showed", "{\"op\":11,\"url\":\"http://www.portal.example/notice.php?ac=view&id=10\"}", 10);
		assertEquals("http://www.portal.example/notice.php?ac=view&id=10", loadedUrl(next(main)));
		// Exactly one activity is started for the second op 11 push, even with the first page
		// still open.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aClickedPushOpensWhatItPointsToAndAClearedOneNothing() throws Exception {
		MainActivity main = loginAsTeacher();
		// A clicked push opens what it points to: op 2 a page address, op 1 a feed by id.
		push("notification_clicked", "{\"op\":2,\"url\":\"http://www.portal.example/notice.php?ac=view&id=3\"}", 0);
		assertEquals("http://www.portal.example/notice.php?ac=view&id=3", loadedUrl(next(main)));
		push("notification_clicked", "{\"op\":1,\"url\":\"FEED-1001-2\"}", 0);
		assertEquals("FEED-1001-2", next(main).getStringExtra("feeds_id"));

		// A clicked push with action_type 2, and one with op 3 and an empty url, start nothing.
		push("notification_clicked", "{\"op\":2,\"url\":\"http://www.portal.example/notice.php?ac=view&id=3\"}", 2);
		push("notification_clicked", "{\"op\":3,\"url\":\"\"}", 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
