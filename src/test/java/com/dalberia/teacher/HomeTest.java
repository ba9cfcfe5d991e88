/*
 * Exercises the teacher's main screen: its tabs and one-time guides, the home page badges and
 * icons, the growth and daily report screens, the in-app web browser and the zone tab. The static
 * helpers are shared with other tests; they idle the main looper before reading, because starts,
 * list layouts and touch handling are posted there. Screens reached by an intent are taken with
 * next and started with start or follow, and web pages are judged by the URL the shadowed WebView
 * last loaded. Some tests seed or change server data first, inside synchronized (server), and
 * later assertions rest on those changes.
 */
package com.dalberia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.server.bean.user.ClassData;
import com.bellarix.UI.ui.ActivityWebBrowser;
import com.bellarix.UI.ui.ZoneFragment;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.mine.DailyReportActivity;
import com.bellarix.UI.ui.mine.DailyReportDetailActivity;
import com.bellarix.UI.ui.widget.CalendarView;
import com.dalberia.teacher.ui.GrowthArchivesActivity;
import com.dalberia.teacher.ui.GrowthRecordActivity;
import com.dalberia.teacher.ui.MainActivity;
import com.dalberia.teacher.ui.mine.BabyListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import server.Data;

/** Issue 4: the main screen, its home and zone tabs, and the screens they open. */
public class HomeTest extends AppTestBase {

	/** Today's date as the pages' addresses carry it, taken when asked (a run may cross midnight). */
	static String today() {
		// Formatted on every call, so a test that runs past midnight still matches the date the
		// app puts in the address.
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new java.util.Date());
	}

	/** The screen the activity asked for, not started. */
	static Intent next(Activity from) {
		// Runs what is queued on the main thread first, so a start posted by a click has happened
		// before it is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the intent off the shadow's queue; a second call for the same start gives null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		return intent;
	}

	static String rowText(AdapterView<?> list, int position, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only laid-out rows, so the position is shifted by the first visible
		// one; a row scrolled off screen gives null.
		return shown(list.getChildAt(position - list.getFirstVisiblePosition()), id);
	}

	static WebView webOf(ActivityWebBrowser page) {
		// The pull-to-refresh wrapper holds the actual WebView, which is where the shadow records
		// loads.
		return ((PullToRefreshWebView) page.findViewById(R.id.app_webview)).getRefreshableView();
	}

	static String loadedUrl(Intent intent) throws Exception {
		assertEquals(ActivityWebBrowser.class.getName(), intent.getComponent().getClassName());
		ActivityWebBrowser page = start(intent);
		// The last URL loaded once the browser has started from the intent, read off the WebView's
		// shadow.
		return shadowOf(webOf(page)).getLastLoadedUrl();
	}

	/** A finger dragging down (dy > 0) or up over the view, then letting go. */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves go in 10-pixel steps: for dy = 95 there are 9 moves, down to y + 90, then the
		// release lands at y + 95.
		int steps = Math.abs(dy) / 10;
		for (int i = 1; i <= steps; i++) {
			// Each event is 1 ms after the last, so the view sees one gesture with rising times.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x,
					y + Integer.signum(dy) * i * 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps + 1, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a day of the month the calendar shows, where the calendar draws it. */
	static void tapDay(CalendarView calendar, Calendar month, int day) {
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Grid index of the day with Sunday as column 0: a month starting on a Wednesday
		// (DAY_OF_WEEK 4) puts day 10 at 3 + 9 = 12, column 5 of row 1.
		int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		// Assumes the calendar draws a header two 15sp lines tall above a 7-by-6 grid that fills
		// the rest of the view.
		float header = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				calendar.getResources().getDisplayMetrics());
		float cell = calendar.getWidth() / 7f;
		float row = (calendar.getHeight() - header) / 6f;
		float x = cell * (index % 7 + 0.5f);
		// Aims at the middle of the cell; for index 12 that is 5.5 cells across and 1.5 rows below
		// the header.
		float y = header + row * (index / 7 + 0.5f);
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertPage(MainActivity main, int shown) {
		FragmentManager fm = main.getSupportFragmentManager();
		for (int id : new int[] { R.id.fragment_home, R.id.fragment_bbg, R.id.fragment_notice, R.id.fragment_mine }) {
			// The four tab fragments stay attached and are hidden or shown, so exactly the one
			// asked for is visible.
			assertEquals(id != shown, fm.findFragmentById(id).isHidden());
		}
		// The zone container holds a ZoneFragment only while zone is the shown tab.
		assertEquals(shown == R.id.fragment_zone, fm.findFragmentById(R.id.fragment_zone) instanceof ZoneFragment);
	}

	@Test
	public void theTabsShowTheirOwnPagesAndTheGuidesShowOnce() throws Exception {
		MainActivity main = loginAsTeacher();
		FragmentManager fm = main.getSupportFragmentManager();
		View actionBar = main.findViewById(R.id.actionbar);
		TextView title = main.findViewById(R.id.actionbar_title);
		assertPage(main, R.id.fragment_home);
		assertEquals(View.GONE, actionBar.getVisibility());
		// The main guide shows on the first login and needs its two steps clicked before it goes.
		assertNotNull(fm.findFragmentByTag("MainGuideDialog"));
		clickInDialog(R.id.guide_1);
		clickInDialog(R.id.guide_2);
		assertNull(fm.findFragmentByTag("MainGuideDialog"));

		click(main, R.id.main_bottom_feeds);
		assertPage(main, R.id.fragment_bbg);
		assertEquals(text(R.string.main_menu_feeds), title.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.actionbar_post).getVisibility());
		assertNotNull(fm.findFragmentByTag("GuideFeedsDialog"));
		clickInDialog(R.id.guide_skip);
		assertNull(fm.findFragmentByTag("GuideFeedsDialog"));

		click(main, R.id.main_bottom_zone);
		assertPage(main, R.id.fragment_zone);
		assertEquals(text(R.string.main_menu_zone), title.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.actionbar_post).getVisibility());

		click(main, R.id.main_bottom_notice);
		assertPage(main, R.id.fragment_notice);
		assertEquals(text(R.string.main_menu_notice), title.getText().toString());

		click(main, R.id.main_bottom_more);
		assertPage(main, R.id.fragment_mine);
		assertEquals(View.GONE, actionBar.getVisibility());

		click(main, R.id.main_bottom_home);
		assertPage(main, R.id.fragment_home);
		click(main, R.id.main_bottom_feeds);
		assertPage(main, R.id.fragment_bbg);
		// Coming back to home and feeds shows neither guide again: each shows only the first time.
		assertNull(fm.findFragmentByTag("MainGuideDialog"));
		assertNull(fm.findFragmentByTag("GuideFeedsDialog"));
	}

	@Test
	public void theBadgesShowTheClassCountsAndTheIconsOpenTheClassPages() throws Exception {
		MainActivity main = loginAsTeacher();
		TextView photos = main.findViewById(R.id.grow_record_num);
		TextView reports = main.findViewById(R.id.grow_file_num);
		// The badges stay hidden until the class counts arrive.
		waitFor("the counts", () -> photos.getVisibility() == View.VISIBLE);
		assertEquals("1", photos.getText().toString());
		assertEquals("3", reports.getText().toString());

		tap(main.findViewById(R.id.home_list_1), 0);
		// Each home icon opens a class page in the browser, with the class uid 501 in its address.
		assertEquals("http://www.kindergarten.example/class.php?ac=recipe&uid=501", loadedUrl(next(main)));
		tap(main.findViewById(R.id.home_list_2), 2);
		Intent breakfast = next(main);
		assertEquals("http://www.kindergarten.example/daily.php?ac=zaocan&uid=501&datetime=" + today(),
				loadedUrl(breakfast));

		// coming back from a page asks again; a count of 0 hides its badge
		synchronized (server) {
			// Empties the report items the archive badge counts, so the next count request returns
			// 0.
			server.getData().archiveItems.clear();
		}
		ActivityWebBrowser page = start(breakfast);
		page.onBackPressed();
		// Pressing back from the browser makes the main screen ask for the counts again.
		waitFor("the hidden badge", () -> reports.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, photos.getVisibility());
	}

	@Test
	public void theGrowthRecordListsThePhotoTasksAndOpensThePostScreenForAnUnfinishedBaby() throws Exception {
		MainActivity main = loginAsTeacher();
		click(main, R.id.grow_record);
		GrowthRecordActivity record = follow(main, GrowthRecordActivity.class);
		AdapterView<?> list = record.findViewById(R.id.list);
		waitFor("the photo tasks", () -> list.getAdapter().getCount() == 3);
		assertEquals("王子涵", rowText(list, 0, R.id.tv_name));
		assertEquals("今日还有 3 张照片待拍哦~", rowText(list, 0, R.id.tv_info));
		assertEquals("暂未开通成长书服务", rowText(list, 1, R.id.tv_info));
		assertEquals("已帮宝宝拍完 5 张照片", rowText(list, 2, R.id.tv_info));

		tap(list, 2);
		// A baby whose photos are all taken opens nothing.
		assertNull(shadowOf(record).getNextStartedActivity());
		tap(list, 0);
		Intent post = next(record);
		assertEquals(FeedsPostActivity.class.getName(), post.getComponent().getClassName());
		PostToParam to = (PostToParam) post.getSerializableExtra(FeedsPostActivity.EXTRA_POST_TO);
		// The post screen is told to post for this baby (uid 2001) and not from the gallery.
		assertEquals(2001, to.bbId);
		assertFalse(to.isGallery);
	}

	@Test
	public void theGrowthArchiveListsTheReportItemsAndOpensTheirPages() throws Exception {
		MainActivity main = loginAsTeacher();
		click(main, R.id.grow_file);
		GrowthArchivesActivity archive = follow(main, GrowthArchivesActivity.class);
		AdapterView<?> list = archive.findViewById(R.id.list);
		waitFor("the report items", () -> list.getAdapter().getCount() == 3);
		assertEquals("今日午睡报告：还有4位宝宝未填写", rowText(list, 1, R.id.tv_info));
		tap(list, 1);
		// The tapped report item opens its page for today, with the class uid in the address.
		assertEquals("http://www.portal.example/report.php?ac=wushui&uid=501&datetime=" + today(),
				loadedUrl(next(archive)));
	}

	@Test
	public void theGrowthPagesOpenForASessionWithoutClasses() throws Exception {
		MainActivity main = loginAsTeacher();
		// Replaces the session's classes after login with an empty array, so both screens start
		// with no class to ask for.
		UserSession.session.classdata = new ClassData[0];
		click(main, R.id.grow_file);
		AdapterView<?> reports = follow(main, GrowthArchivesActivity.class).findViewById(R.id.list);
		click(main, R.id.grow_record);
		AdapterView<?> tasks = follow(main, GrowthRecordActivity.class).findViewById(R.id.list);
		// Lets any requests the screens made finish before counting rows.
		waitForRequests();
		assertEquals(0, reports.getAdapter().getCount());
		assertEquals(0, tasks.getAdapter().getCount());
	}

	static Data.DailyReport report(Calendar day, String breakfast) {
		Data.DailyReport r = new Data.DailyReport();
		r.babyuid = 2001;
		// Same yyyyMMdd form as today(), which is how the server matches a report to a calendar
		// day.
		r.datetime = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(day.getTime());
		r.zaocan = breakfast;
		return r;
	}

	/** Taps the day once the month's reports are in (it is marked then) and gives the report opened. */
	static DailyReportDetailActivity openDay(DailyReportActivity screen, Calendar day) throws Exception {
		CalendarView calendar = screen.findViewById(R.id.calendar);
		waitFor("the month's reports", () -> {
			// The day is tapped again on every poll, because a tap only starts the detail screen
			// once the month's reports have marked it.
			tapDay(calendar, day, day.get(Calendar.DAY_OF_MONTH));
			// Peeks without taking the intent, so follow can still take it.
			return shadowOf(screen).peekNextStartedActivity() != null;
		});
		return follow(screen, DailyReportDetailActivity.class);
	}

	static String title(Calendar c) {
		// Calendar.MONTH counts from 0, hence the + 1: MONTH 0 gives a title ending in 1月.
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
	}

	@Test
	public void theDailyReportCalendarMovesBetweenMonthsAndOpensADaysReport() throws Exception {
		Calendar now = Calendar.getInstance();
		Calendar early = (Calendar) now.clone();
		// Day 1, or day 2 when today is the 1st, so this report day is never today, which later
		// has to stay without a report.
		early.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		Calendar last = (Calendar) now.clone();
		// The 15th is set before going back a month, so the result never clamps: from March 31,
		// going back first would land on the last day of February.
		last.set(Calendar.DAY_OF_MONTH, 15);
		last.add(Calendar.MONTH, -1);
		synchronized (server) {
			server.getData().dailyReports.add(report(early, "牛奶、鸡蛋"));
			server.getData().dailyReports.add(report(last, "小米粥"));
		}

		MainActivity main = loginAsTeacher();
		click(main, R.id.view_daily_report);
		BabyListActivity babies = follow(main, BabyListActivity.class);
		tap(babies.findViewById(R.id.list), 0);
		DailyReportActivity screen = follow(babies, DailyReportActivity.class);
		TextView month = screen.findViewById(R.id.calendarCenter);
		assertEquals(title(now), month.getText().toString());
		DailyReportDetailActivity detail = openDay(screen, early);
		assertEquals(String.format("王子涵的%d年%02d月%02d日报告", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				early.get(Calendar.DAY_OF_MONTH)), ((TextView) detail.findViewById(R.id.tv_calendar)).getText().toString());
		assertEquals("牛奶、鸡蛋", ((TextView) detail.findViewById(R.id.tv_breakfast)).getText().toString());
		// today without a report
		tapDay(screen.findViewById(R.id.calendar), now, now.get(Calendar.DAY_OF_MONTH));
		assertEquals("当天数据未录入", toast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// The left arrow moves to the previous month, where the 15th's report was seeded.
		click(screen, R.id.calendarLeft);
		assertEquals(title(last), month.getText().toString());
		detail = openDay(screen, last);
		assertEquals("小米粥", ((TextView) detail.findViewById(R.id.tv_breakfast)).getText().toString());
		click(screen, R.id.calendarRight);
		assertEquals(title(now), month.getText().toString());
	}

	@Test
	public void theBrowserOffersThePagesMenuReloadsWhenPulledAndLogsInAgainFromTheLoginLink() throws Exception {
		MainActivity main = loginAsTeacher();
		tap(main.findViewById(R.id.home_list_1), 0);
		ActivityWebBrowser page = start(next(main));
		WebView web = webOf(page);
		ActivityWebBrowser.MenuBridge bridge = (ActivityWebBrowser.MenuBridge) shadowOf(web).getJavascriptInterface("local_obj");

		// after loading, the page hands its html to the bridge; one url menu goes on the right text
		bridge.show("<head></head><body><input id=\"rightmenu\" value='[{\"type\":\"url\",\"title\":\"发布\",\"action\":\"recipe.php?ac=add\"}]'></body>");
		shadowOf(Looper.getMainLooper()).idle();
		TextView right = page.findViewById(R.id.actionbar_right_text);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("发布", right.getText().toString());
		click(page, R.id.actionbar_right_text);
		assertEquals("http://www.portal.example/recipe.php?ac=add", loadedUrl(next(page)));

		// several: the menu button lists them
		bridge.show("<head></head><body><input id=\"rightmenu\" value='[{\"type\":\"url\",\"title\":\"发布\",\"action\":\"a.php?x=1\"},"
				+ "{\"type\":\"url\",\"title\":\"历史\",\"action\":\"b.php?x=2\"}]'></body>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.actionbar_right_image).getVisibility());
		click(page, R.id.actionbar_right_image);
		// Item 1 is the second entry, so its action b.php?x=2 is loaded.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("http://www.portal.example/b.php?x=2", loadedUrl(next(page)));

		PullToRefreshBase<?> pull = page.findViewById(R.id.app_webview);
		// on a device the page under the finger takes it, which lets the pull start; Robolectric's
		// WebView has no size and takes nothing, so its frame stands in
		((View) web.getParent()).setOnTouchListener((v, e) -> true);
		// Pulls down by the wrapper's whole height, far enough to trigger a refresh.
		drag(pull, pull.getHeight());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// a link with _self=1 opens in this browser (here the page that asks to log in)
		String first = shadowOf(web).getLastLoadedUrl();
		// The _self=1 link is loaded in this same WebView and no new screen starts.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.kindergarten.example/login.php?_self=1");
		assertEquals("http://www.kindergarten.example/login.php?_self=1", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(page).getNextStartedActivity());
		// (Robolectric's WebView keeps no history of the pages it was on: the two go in by hand)
		shadowOf(web).pushEntryToHistory(first);
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());

		// its login link: a refused login stays on the page, a good one goes back to the page before
		server.expireSessions();
		synchronized (server) {
			server.getData().accountByUsername(TEACHER).password = "changed";
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yk://localhost/ACT_LOGIN");
		waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
		// A refused login leaves the WebView on the login page.
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		synchronized (server) {
			server.getData().accountByUsername(TEACHER).password = TEACHER_PASSWORD;
		}
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yk://localhost/ACT_LOGIN");
		// A good login goes back once, to the first page, with one session on the server.
		waitFor("the new login", () -> shadowOf(web).getGoBackInvocations() == 1);
		assertEquals(first, web.getOriginalUrl());
		assertEquals(1, server.sessionCount());
		assertFalse(page.isFinishing());
	}

	@Test
	public void theZoneEntriesOpenTheirPagesForTheClass() throws Exception {
		MainActivity main = loginAsTeacher();
		click(main, R.id.main_bottom_zone);
		String[] pages = { "grow", "notice", "keep" };
		int[] entries = { R.id.zone_grow, R.id.zone_notice, R.id.zone_keep };
		// The three zone entries open zone.php, each with its own ac value, for class 501.
		for (int i = 0; i < 3; i++) {
			click(main, entries[i]);
			assertEquals("http://www.portal.example/zone.php?ac=" + pages[i] + "&uid=501", loadedUrl(next(main)));
		}
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
		MainActivity main = loginAsTeacher();
		main.onBackPressed();
		assertEquals(text(R.string.main_exit_app), toast());
		assertFalse(main.isFinishing());
		// 2.1 s is past the two-second window, so the next press counts as a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		// The third press comes within two seconds of the second, so the app leaves.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
