/*
 * Drives the app's feeds screens end to end on top of AppTestBase: each test logs in as the
 * teacher, opens the feeds tab on one of its three pages, and waits until the list's feeds adapter
 * holds the expected guids from the replacement server. Static helpers reach into the views (the
 * pull-to-refresh listener by reflection, header-adjusted list positions, comment containers, the
 * detail's adapter) so assertions read what the screen shows, while held reads the server's data
 * under a lock on the server object. Detail, quick-comment, share and photo-viewer screens are
 * started with follow after the click that asks for them, so that click must come first.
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.server.bean.feeds.CommentInfo;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.ui.feeds.FeedsCommentActivity;
import com.bellarix.UI.ui.feeds.FeedsDetailActivity;
import com.bellarix.UI.ui.feeds.FeedsListFragment;
import com.bellarix.UI.ui.feeds.SocialActivity;
import com.bellarix.UI.ui.feeds.adapter.FeedsAdapter;
import com.bellarix.UI.ui.feeds.adapter.FeedsDetailAdapter;
import com.bellarix.UI.ui.feeds.image.ImageDetailViewerActivity;
import com.bellarix.UI.ui.feeds.view.CommentContainerLayout;
import com.dalberia.teacher.ui.FeedsFragment;
import com.dalberia.teacher.ui.MainActivity;
import com.dalberia.teacher.ui.feeds.BabyFeedsActivity;
import com.dalberia.teacher.ui.mine.BabyListActivity;
import com.dalberia.teacher.ui.mine.ShowBabyInfoActivity;
import com.dalberia.teacher.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Data;
import server.FeedsEndpoints;

/** Issue 5: the feeds tab, a feed's detail and comments, deleting, sharing, photos full-screen. */
public class FeedsTest extends AppTestBase {

	/**
	 * The ten guids the class page's first load lists, in order; classFeeds waits for exactly this
	 * list, and later tests take sublists of it for the cache, paging and scrolling checks.
	 */
	static final List<String> CLASS_FIRST_PAGE = Arrays.asList("GIFTFEED", "FEED-1001-1", "FEED-1002-1",
			"FEED-1001-2", "FEED-1001-3", "FEED-1001-4", "FEED-1002-2", "FEED-1001-5", "FEED-1001-6", "FEED-1001-7");

	/** The feeds tab of the main screen, on its page 0 class, 1 baby or 2 school. */
	static FeedsListFragment openFeeds(MainActivity main, int page) {
		click(main, R.id.main_bottom_feeds);
		// When the feeds guide dialog is attached it is skipped through its own button, and the
		// looper idled so the dismissal runs before a page is chosen.
		DialogFragment guide = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GuideFeedsDialog");
		if (guide != null) {
			guide.getDialog().findViewById(R.id.guide_skip).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The tab's fragment holds a RadioGroup of page titles; clicking child page of it switches
		// the shown page.
		FeedsFragment feeds = (FeedsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_bbg);
		((RadioGroup) feeds.getView().findViewById(R.id.titles)).getChildAt(page).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Maps the page index to the feeds_type argument the list fragments carry: page 0 gives 2,
		// page 1 gives 1, page 2 gives 3. For example openFeeds(main, 1) returns the child
		// fragment whose feeds_type is 1.
		int dtype = new int[] { 2, 1, 3 }[page];
		// Every child fragment is checked, since several list pages can be attached at once; only
		// a FeedsListFragment of the matching type is returned.
		for (Fragment f : feeds.getChildFragmentManager().getFragments()) {
			if (f instanceof FeedsListFragment && f.getArguments().getInt("feeds_type") == dtype) {
				return (FeedsListFragment) f;
			}
		}
		throw new AssertionError("no page " + page);
	}

	/** The class page of a teacher just logged in, its first page loaded. */
	FeedsListFragment classFeeds(MainActivity main) {
		FeedsListFragment page = openFeeds(main, 0);
		// The whole list must equal CLASS_FIRST_PAGE rather than merely be non-empty, so every
		// caller starts from the same ten rows in the same order.
		waitFor("the class feeds", () -> guids(page).equals(CLASS_FIRST_PAGE));
		return page;
	}

	static ListView listOf(Fragment f) {
		// The pull-to-refresh view wraps a plain ListView; rows, headers and scrolling all belong
		// to that inner list.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static FeedsAdapter adapterOf(FeedsListFragment f) {
		// The inner list's adapter is a HeaderViewListAdapter because the list has headers; the
		// feeds adapter is unwrapped from it, so its positions do not count headers.
		return (FeedsAdapter) ((HeaderViewListAdapter) listOf(f).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Reads every item the feeds adapter holds, in adapter order, whether or not its row is laid
	 * out.
	 */
	static List<String> guids(FeedsListFragment f) {
		FeedsAdapter a = adapterOf(f);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			list.add(((Feeds) a.getItem(i)).guid);
		}
		return list;
	}

	static Feeds listed(FeedsListFragment f, String guid) {
		// The feed object the adapter holds for this guid; the guid has to be listed, since
		// indexOf gives -1 otherwise.
		return (Feeds) adapterOf(f).getItem(guids(f).indexOf(guid));
	}

	/** A pull on the list, down (refresh) or up (next page), as the finger's release reports it. */
	@SuppressWarnings("unchecked")
	static void pull(FeedsListFragment f, boolean down) throws Exception {
		// The listener is a private field of PullToRefreshBase, read by reflection and called
		// directly in place of a touch gesture.
		PullToRefreshListView view = (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(view);
		// A pull down reloads from the newest feed; a pull up asks for the page after the last
		// listed row.
		if (down) {
			l.onPullDownToRefresh(view);
		} else {
			l.onPullUpToRefresh(view);
		}
	}

	/** The laid-out row at adapter position pos of a list (headers counted), scrolled to. */
	static View rowAt(ListView list, int pos) {
		// setSelection scrolls the position into view and idling lets the layout run; getChildAt
		// counts only laid-out children, so the first visible position is subtracted, e.g.
		// position 7 with position 5 first visible is child 2.
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		View v = list.getChildAt(pos - list.getFirstVisiblePosition());
		assertNotNull("row " + pos + " not laid out", v);
		return v;
	}

	static View row(FeedsListFragment f, String guid) {
		int index = guids(f).indexOf(guid);
		assertTrue(guid + " not listed", index >= 0);
		// Adapter index plus header count gives the list position: a guid at index 2 under one
		// header sits at list position 3.
		return rowAt(listOf(f), index + listOf(f).getHeaderViewsCount());
	}

	/** The comments a row of the list shows under its feed. */
	static String inlineComments(View row) {
		CommentContainerLayout box = (CommentContainerLayout) row.findViewById(R.id.item_comment_list);
		StringBuilder sb = new StringBuilder();
		// Nothing is read while the container itself is hidden, and hidden children are skipped;
		// each shown comment ends in a newline, so an empty string means no comment is shown.
		for (int i = 0; box.getVisibility() == View.VISIBLE && i < box.getChildCount(); i++) {
			if (box.getChildAt(i).getVisibility() == View.VISIBLE) {
				sb.append(shown(box.getChildAt(i), R.id.comment)).append('\n');
			}
		}
		return sb.toString();
	}

	/** The text view of the i-th comment a row shows under its feed. */
	static View inlineComment(View row, int i) {
		// Child i counts hidden children too, unlike inlineComments.
		return ((CommentContainerLayout) row.findViewById(R.id.item_comment_list)).getChildAt(i).findViewById(R.id.comment);
	}

	static FeedsDetailAdapter detailAdapterOf(FeedsDetailActivity d) {
		android.widget.ListAdapter a = listOfDetail(d).getAdapter();
		// Null until the detail has set its list adapter; openDetail waits past that.
		return a == null ? null : (FeedsDetailAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	static ListView listOfDetail(FeedsDetailActivity d) {
		return ((PullToRefreshListView) d.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The comments the detail shows, top down. */
	static List<String> detailComments(FeedsDetailActivity d) {
		List<String> list = new ArrayList<String>();
		FeedsDetailAdapter a = detailAdapterOf(d);
		// Item 0 of the detail adapter is the feed itself, so comments start at item 1; with no
		// adapter yet the result is empty.
		for (int i = 1; a != null && i < a.getCount(); i++) {
			list.add(((CommentInfo) a.getItem(i)).content);
		}
		return list;
	}

	/** The comments the server holds on a feed, not deleted, newest first. */
	List<String> held(String guid) {
		// The server answers on its own threads, so its data is read under a lock on the server
		// object, the same lock the tests take when they change it.
		synchronized (server) {
			List<String> list = new ArrayList<String>();
			for (Data.Comment c : FeedsEndpoints.feed(server, guid).comments) {
				// Only comments whose flag is 0 are kept; adding each at the front reverses the
				// stored order, so stored [a, b, c] comes back as [c, b, a], newest first.
				if (c.flag == 0) {
					list.add(0, c.content);
				}
			}
			return list;
		}
	}

	/** A tap on the feed's row, then its detail with the comments loaded. */
	FeedsDetailActivity openDetail(Activity host, FeedsListFragment f, String guid) throws Exception {
		// The tap goes to the row's feeds_container view, which asks the host to start the detail.
		row(f, guid).findViewById(R.id.feeds_container).performClick();
		FeedsDetailActivity d = follow(host, FeedsDetailActivity.class);
		// Both checks are needed: with no adapter detailComments is empty, which already equals
		// the held list of a feed without comments.
		waitFor("the comments of " + guid, () -> detailComments(d).equals(held(guid)) && detailAdapterOf(d) != null);
		// The detail's other requests are answered as well before it is handed back.
		waitForRequests();
		return d;
	}

	/** The send button of a comment input bar (the list's comments have the same id). */
	static void send(Activity a) {
		// The input bar's send button shares the id comment with the list's comment texts, so the
		// lookup is scoped to emoji_container first.
		a.findViewById(R.id.emoji_container).findViewById(R.id.comment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The detail's row of the comment with this text. */
	static View commentRow(FeedsDetailActivity d, String content) {
		int i = detailComments(d).indexOf(content);
		assertTrue(content + " not shown", i >= 0);
		// The added 1 skips the feed row at adapter position 0, then the header count turns it
		// into a list position.
		return rowAt(listOfDetail(d), i + 1 + listOfDetail(d).getHeaderViewsCount());
	}

	/** The count of comments the detail shows on its feed. */
	static String detailCount(FeedsDetailActivity d) {
		// The feed row is the first list position after the headers; its comment count view is
		// read there.
		return shown(rowAt(listOfDetail(d), listOfDetail(d).getHeaderViewsCount()), R.id.feeds_comment_num);
	}

	/** The detail's menu (the action bar's right button): its share or delete entry. */
	static View menuEntry(FeedsDetailActivity d, int id) {
		// Each call clicks the action bar's right button again, so the popup is open for every
		// entry looked up, and the latest popup is read from the application's shadow.
		click(d, R.id.actionbar_right);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void theClassBabyAndSchoolFeedsListNewestFirstRefreshAndPage() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = classFeeds(main);
		// A pull up loads the second page: ten rows plus four gives 14.
		pull(classPage, false);
		waitFor("the next page", () -> adapterOf(classPage).getFeedsCount() == 14);
		// the list counts the new rows (a scroll reaches them)
		assertEquals(listOf(classPage).getAdapter().getCount(), listOf(classPage).getCount());
		assertEquals(CLASS_FIRST_PAGE, guids(classPage).subList(0, 10));
		assertEquals(Arrays.asList("FEED-1001-8", "FEED-1001-9", "FEED-1001-10", "FEED-1001-11"),
				guids(classPage).subList(10, 14));

		// A class feed (dtype 2, the class page's type) stamped with the current time as both
		// photo and post time, so a pull down lists it above every seeded feed.
		synchronized (server) {
			Data.Feed f = new Data.Feed();
			f.guid = "NEW";
			f.dtype = 2;
			f.classuid = 501;
			f.schoolid = 301;
			f.creuid = 1002;
			f.groupkey = 2;
			f.graphtime = f.dateline = System.currentTimeMillis() / 1000;
			f.content = "张老师刚发的动态";
			server.getData().feeds.add(f);
		}
		pull(classPage, true);
		waitFor("the new feed on top", () -> "NEW".equals(guids(classPage).get(0)));
		assertEquals("张老师刚发的动态", shown(row(classPage, "NEW"), R.id.feeds_text_content));

		// The baby page lists three baby feeds; the school page also lists class feeds, so its
		// first rows are NEW and GIFTFEED around SCHOOL-1.
		FeedsListFragment babyPage = openFeeds(main, 1);
		waitFor("the babies' feeds", () -> guids(babyPage).equals(Arrays.asList("BABY-2001-1", "BABY-2002-1", "BABY-2001-2")));
		FeedsListFragment schoolPage = openFeeds(main, 2);
		waitFor("the school's feeds", () -> adapterOf(schoolPage).getFeedsCount() == 10);
		assertEquals(Arrays.asList("NEW", "GIFTFEED", "SCHOOL-1", "FEED-1001-1"), guids(schoolPage).subList(0, 4));
	}

	@Test
	public void withTheServerDownTheCachedFeedsShow() throws Exception {
		MainActivity main = loginAsTeacher();
		classFeeds(main);
		// The seventh first-page row being in the local database means the cache holds the whole
		// loaded page before the server stops.
		waitFor("the cache", () -> LocalDatabase.getInstance().loadFeed("FEED-1001-7", false) != null);
		server.stop();

		// A fresh main screen, built after the stop, so its feeds load with no server answering.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		FeedsListFragment offline = openFeeds(again, 0);
		// the cache answers its newest rows, down to those of the third one's photo time
		waitFor("the cached feeds", () -> guids(offline).equals(CLASS_FIRST_PAGE.subList(0, 3)));
		waitForRequests();
		// The load-fail view stays hidden when cached rows stand in the list.
		assertEquals(View.GONE, offline.getView().findViewById(R.id.load_fail_view).getVisibility());
		// Paging up with the server down reads older rows from the cache: three more, six in all.
		pull(offline, false);
		waitFor("the older cached feeds", () -> guids(offline).equals(CLASS_FIRST_PAGE.subList(0, 6)));
	}

	/** The counts a row's gift cells show. */
	static String giftCells(View row) {
		// Only visible cells count; each count is followed by a space.
		ViewGroup cells = (ViewGroup) row.findViewById(R.id.gift_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cells.getChildCount(); i++) {
			if (cells.getChildAt(i).getVisibility() == View.VISIBLE) {
				sb.append(shown(cells.getChildAt(i), R.id.gift_sum)).append(' ');
			}
		}
		return sb.toString();
	}

	@Test
	public void aFeedsGiftsShowAgainWhenItsRowIsScrolledBackTo() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = classFeeds(main);
		String gifts = giftCells(row(classPage, "GIFTFEED"));
		// Three counts give "a b c ", and split drops the trailing empty string, so the length is
		// 3.
		assertEquals(3, gifts.split(" ").length);
		// Laying out the next four rows scrolls away from GIFTFEED, so its row is bound again when
		// scrolled back to, and its gift counts must match.
		for (String guid : CLASS_FIRST_PAGE.subList(1, 5)) {
			row(classPage, guid);
		}
		assertEquals(gifts, giftCells(row(classPage, "GIFTFEED")));
	}

	@Test
	public void aFeedOpensWithItsTextPhotosAndComments() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsDetailActivity d = openDetail(main, classFeeds(main), "GIFTFEED");
		// The feed's own row sits at the first position after the detail's headers.
		View feed = rowAt(listOfDetail(d), listOfDetail(d).getHeaderViewsCount());
		assertEquals("今天的户外活动，孩子们玩得很开心！", shown(feed, R.id.feeds_text_content));
		assertEquals("户外活动", shown(feed, R.id.feeds_tag));
		// The photo grid's adapter holds the feed's three photos.
		assertEquals(3, ((AdapterView<?>) feed.findViewById(R.id.feeds_content_gridview)).getAdapter().getCount());
		assertEquals(Arrays.asList("明天还有手工课哦", "不客气，下次继续", "谢谢老师，照片拍得真好！"), detailComments(d));
	}

	@Test
	public void aCommentOrReplyFromTheDetailOrTheListShowsInBothAndIsHeld() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = classFeeds(main);
		FeedsDetailActivity d = openDetail(main, classPage, "GIFTFEED");
		type(d, R.id.et_content, "大家周末愉快");
		send(d);
		// The server is checked before the screen, because the shown list follows the reply.
		waitFor("the comment held", () -> held("GIFTFEED").get(0).equals("大家周末愉快"));
		waitFor("the comment shown", () -> detailComments(d).get(0).equals("大家周末愉快"));
		// a tap on the parent's comment replies to it
		commentRow(d, "谢谢老师，照片拍得真好！").performClick();
		// The hint is the comment_comment_hint string with the tapped comment's author put in
		// place of %s.
		assertEquals(text(R.string.comment_comment_hint).replace("%s", "王子涵爸爸"),
				((TextView) d.findViewById(R.id.et_content)).getHint().toString());
		type(d, R.id.et_content, "不客气");
		send(d);
		waitFor("the reply held", () -> held("GIFTFEED").get(0).equals("不客气"));
		synchronized (server) {
			// GIFTFEED starts with three comments and the first new one is the fourth, so the
			// reply is stored fifth, at index 4; isreplay and reuid mark it as an answer.
			Data.Comment reply = FeedsEndpoints.feed(server, "GIFTFEED").comments.get(4);
			assertEquals(1, reply.isreplay);
			assertEquals(1101, reply.reuid);
		}
		waitFor("the reply shown", () -> detailComments(d).get(0).equals("不客气"));
		assertTrue(inlineComments(row(classPage, "GIFTFEED")).contains("回复 王子涵爸爸: 不客气"));
		assertTrue(inlineComments(row(classPage, "GIFTFEED")).contains("大家周末愉快"));
		// Three seeded comments plus the two sent give a count of 5, shown the same in the detail
		// and in the list row.
		assertEquals("评论(5)", detailCount(d));
		assertEquals("评论(5)", shown(row(classPage, "GIFTFEED"), R.id.feeds_comment_num));

		// from the list: the comment button opens the quick comment; an empty one is not sent
		row(classPage, "FEED-1001-1").findViewById(R.id.feeds_operator).performClick();
		FeedsCommentActivity quick = follow(main, FeedsCommentActivity.class);
		// Whitespace-only text is not sent, so the quick comment screen stays open.
		type(quick, R.id.et_content, "   ");
		send(quick);
		assertFalse(quick.isFinishing());
		type(quick, R.id.et_content, "午餐真丰富");
		send(quick);
		waitFor("the quick comment sent", quick::isFinishing);
		assertEquals(Arrays.asList("午餐真丰富"), held("FEED-1001-1"));
		assertEquals("李老师: 午餐真丰富\n", inlineComments(row(classPage, "FEED-1001-1")));

		// a tap on a comment in the list replies to it
		inlineComment(row(classPage, "FEED-1001-1"), 0).performClick();
		quick = follow(main, FeedsCommentActivity.class);
		type(quick, R.id.et_content, "下午吃水果");
		send(quick);
		waitFor("the quick reply sent", quick::isFinishing);
		// The reply is held newest first, above the earlier quick comment; the row's count becomes
		// 2 in the list and in a newly opened detail.
		assertEquals(Arrays.asList("下午吃水果", "午餐真丰富"), held("FEED-1001-1"));
		assertTrue(inlineComments(row(classPage, "FEED-1001-1")).startsWith("李老师 回复 李老师: 下午吃水果\n"));
		assertEquals("评论(2)", shown(row(classPage, "FEED-1001-1"), R.id.feeds_comment_num));
		assertEquals("评论(2)", detailCount(openDetail(main, classPage, "FEED-1001-1")));
	}

	@Test
	public void aLongPressDeletesOnesOwnComment() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = classFeeds(main);
		FeedsDetailActivity d = openDetail(main, classPage, "GIFTFEED");
		// A long press on the teacher's own comment deletes it; the count drops from 3 to 2 in
		// both places.
		commentRow(d, "明天还有手工课哦").performLongClick();
		waitFor("the comment deleted", () -> !held("GIFTFEED").contains("明天还有手工课哦"));
		waitFor("the comment gone", () -> !detailComments(d).contains("明天还有手工课哦"));
		assertFalse(inlineComments(row(classPage, "GIFTFEED")).contains("明天还有手工课哦"));
		assertEquals("评论(2)", detailCount(d));
		assertEquals("评论(2)", shown(row(classPage, "GIFTFEED"), R.id.feeds_comment_num));
	}

	@Test
	public void onlyTheCommentsTheRolesAllowAreDeleted() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment schoolPage = openFeeds(main, 2);
		waitFor("the school's feeds", () -> guids(schoolPage).contains("SCHOOL-1"));
		// a teacher deletes on the school's feed only her own comment
		FeedsDetailActivity school = openDetail(main, schoolPage, "SCHOOL-1");
		// The first long press is on a comment that isn't hers and leaves it; only the second, her
		// own, is deleted.
		commentRow(school, "收到").performLongClick();
		commentRow(school, "收到，我班已准备好节目").performLongClick();
		waitFor("her own deleted", () -> held("SCHOOL-1").equals(Arrays.asList("收到")));
		waitFor("and gone from the detail", () -> detailComments(school).equals(Arrays.asList("收到")));

		// on a baby's feed only her own; on the class's feeds any, from the list too
		FeedsListFragment babyPage = openFeeds(main, 1);
		waitFor("the babies' feeds", () -> guids(babyPage).contains("BABY-2002-1"));
		// This comment is a parent's on a baby's feed, so the long press leaves it held; the check
		// at the end confirms both comments remain.
		inlineComment(row(babyPage, "BABY-2002-1"), 1).performLongClick(); // 一诺爸爸's
		FeedsListFragment classPage = openFeeds(main, 0);
		waitFor("the class feeds", () -> guids(classPage).contains("FEED-1002-1"));
		// On a class feed a parent's comment is deleted from the list row itself.
		inlineComment(row(classPage, "FEED-1002-1"), 0).performLongClick(); // 可欣妈妈's
		waitFor("the parent's comment deleted", () -> held("FEED-1002-1").isEmpty());
		waitFor("and gone from the list", () -> inlineComments(row(classPage, "FEED-1002-1")).isEmpty());
		assertEquals(Arrays.asList("继续加油", "谢谢老师"), held("BABY-2002-1"));
	}

	@Test
	public void theCreatorDeletesAFeedAndItLeavesTheListAndTheCache() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = classFeeds(main);
		// The feed is cached first, so dropping the cached copy after the delete can be observed.
		waitFor("the cache", () -> LocalDatabase.getInstance().loadFeed("GIFTFEED", false) != null);
		FeedsDetailActivity d = openDetail(main, classPage, "GIFTFEED");
		menuEntry(d, R.id.delete).performClick();
		clickInDialog(R.id.btn_positive);
		// The detail closes and the row leaves the list at once, before the server marks the feed
		// with flag 1.
		assertTrue(d.isFinishing());
		assertFalse(guids(classPage).contains("GIFTFEED"));
		waitFor("the feed deleted", () -> FeedsEndpoints.feed(server, "GIFTFEED").flag == 1);
		waitFor("the cached copy dropped", () -> LocalDatabase.getInstance().loadFeed("GIFTFEED", false) == null);
	}

	@Test
	public void aTeacherDeletesAnyFeedOfHerClassButNotABabysOrTheSchools() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = classFeeds(main);
		FeedsDetailActivity other = openDetail(main, classPage, "FEED-1002-1");
		// The delete entry is visible on another teacher's class feed, and using it deletes the
		// feed on the server.
		assertEquals(View.VISIBLE, menuEntry(other, R.id.delete).getVisibility());
		menuEntry(other, R.id.delete).performClick();
		clickInDialog(R.id.btn_positive);
		waitFor("张老师's feed deleted", () -> FeedsEndpoints.feed(server, "FEED-1002-1").flag == 1);
		assertFalse(guids(classPage).contains("FEED-1002-1"));

		FeedsListFragment babyPage = openFeeds(main, 1);
		waitFor("the babies' feeds", () -> guids(babyPage).contains("BABY-2001-1"));
		// On a baby's feed and on the school's feed the delete entry is hidden.
		assertEquals(View.GONE, menuEntry(openDetail(main, babyPage, "BABY-2001-1"), R.id.delete).getVisibility());
		FeedsListFragment schoolPage = openFeeds(main, 2);
		waitFor("the school's feeds", () -> guids(schoolPage).contains("SCHOOL-1"));
		assertEquals(View.GONE, menuEntry(openDetail(main, schoolPage, "SCHOOL-1"), R.id.delete).getVisibility());
	}

	@Test
	public void aFeedIsSharedThroughEachTargetsStandIn() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = classFeeds(main);
		FeedsDetailActivity d = openDetail(main, classPage, "GIFTFEED");
		// One expected toast per share target, in grid order: the first two go through
		// WXEntryActivity, the last two report success directly.
		String[] outcomes = { "已发送到微信", "已发送到微信", "分享成功", "分享成功" };
		for (int i = 0; i < 4; i++) {
			menuEntry(d, R.id.share).performClick();
			SocialActivity share = follow(d, SocialActivity.class);
			((AdapterView<?>) share.findViewById(R.id.grid)).performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(outcomes[i], toast());
			assertTrue(share.isFinishing());
			// WeChat answers through the app's WXEntryActivity, which handles the answer and closes
			assertTrue(i > 1 || followApp(WXEntryActivity.class).isFinishing());
		}

		// The list row's forward count opens the same share screen; its cancel button closes it.
		row(classPage, "GIFTFEED").findViewById(R.id.feeds_forward_num).performClick();
		SocialActivity share = follow(main, SocialActivity.class);
		click(share, R.id.cancel);
		assertTrue(share.isFinishing());
	}

	@Test
	public void aFeedsPhotosShowFullScreenOneAfterTheOther() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = classFeeds(main);
		AdapterView<?> grid = (AdapterView<?>) row(classPage, "GIFTFEED").findViewById(R.id.feeds_content_gridview);
		// A tap on the first photo opens the viewer at 1/3; moving the pager updates the title to
		// the current page out of three.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ImageDetailViewerActivity viewer = follow(main, ImageDetailViewerActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals("1/3", shown(viewer, R.id.tv_picture_preview_title));
		pager.setCurrentItem(1);
		assertEquals("2/3", shown(viewer, R.id.tv_picture_preview_title));
		pager.setCurrentItem(2);
		assertEquals("3/3", shown(viewer, R.id.tv_picture_preview_title));
	}

	@Test
	public void aBabysPageShowsOnlyThatBabysFeeds() throws Exception {
		MainActivity main = loginAsTeacher();
		// The more tab opens the baby list; the first baby's info screen leads to a page hosting
		// one FeedsListFragment that lists only that baby's two feeds.
		click(main, R.id.main_bottom_more);
		main.findViewById(R.id.layout_baby_list).performClick();
		BabyListActivity babies = follow(main, BabyListActivity.class);
		ListView list = (ListView) babies.findViewById(R.id.list);
		list.performItemClick(rowAt(list, 0), 0, 0); // 王子涵
		ShowBabyInfoActivity info = follow(babies, ShowBabyInfoActivity.class);
		click(info, R.id.layout_baby);
		BabyFeedsActivity page = follow(info, BabyFeedsActivity.class);
		FeedsListFragment feeds = (FeedsListFragment) page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		waitFor("王子涵's feeds", () -> guids(feeds).equals(Arrays.asList("BABY-2001-1", "BABY-2001-2")));
	}

	@Test
	public void aBabysInfoOpenedPastTheListOpensNoFeeds() throws Exception {
		loginAsTeacher();
		// Index 99 lies past the baby list, so the baby entry starts no screen.
		ShowBabyInfoActivity info = start(new Intent(RuntimeEnvironment.getApplication(), ShowBabyInfoActivity.class)
				.putExtra("index", 99));
		click(info, R.id.layout_baby);
		assertNull(shadowOf(info).getNextStartedActivity());
	}
}
