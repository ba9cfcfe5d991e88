/*
 * Drives the gift, bean and points screens of a logged-in teacher through Robolectric against the
 * test server, then checks both what the screens show and what the server's data holds afterwards.
 * Each test reaches its screen by taps from the main screen, waits with waitFor until the
 * asynchronously loaded data is on screen, and reads rows built by the screen's own adapter. Reads
 * and writes of server data sit inside synchronized (server), so they cannot interleave with a
 * request the server is handling at that moment.
 */
package com.dalberia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellarix.UI.ui.feeds.FeedsListFragment;
import com.bellarix.UI.ui.gift.GiftChangeActivity;
import com.bellarix.UI.ui.gift.GiftLedouDetailActivity;
import com.bellarix.UI.ui.gift.GiftListInFeedsActivity;
import com.bellarix.UI.ui.gift.GiftListReceiveCountActivity;
import com.bellarix.UI.ui.gift.GiftShopActivity;
import com.bellarix.UI.ui.gift.HelpActivity;
import com.bellarix.UI.ui.mine.AboutActivity;
import com.bellarix.UI.ui.mine.SetActivity;
import com.dalberia.teacher.ui.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Data;
import server.GiftEndpoints;

/**
 * Issue 10: gifts and points, through the app's screens against the replacement server. The seed
 * gives the teacher (uid 1001) 120 beans and 350 points, and gifts received from parents.
 */
public class GiftTest extends AppTestBase {

	/**
	 * The seeded teacher account; server-side wallet, history and feed-gift checks all look up
	 * this uid.
	 */
	private static final long TEACHER_UID = 1001;

	/** The main screen on its "more" tab (MineFragment). */
	private MainActivity mineTab() throws Exception {
		MainActivity main = loginAsTeacher();
		mineTab(main);
		return main;
	}

	/** The row a list shows at a position, as its adapter makes it. */
	private static View row(AdapterView<?> list, int position) {
		// Asks the adapter for a fresh row instead of reading a laid-out child, so a position
		// works even when it is off screen or the list has not been laid out yet.
		return list.getAdapter().getView(position, null, list);
	}

	private Data.Wallet wallet() {
		// Locks the server so the wallet is read between requests, not halfway through one.
		synchronized (server) {
			return server.getData().wallet(TEACHER_UID);
		}
	}

	/** The feeds tab's class page, with the row of its newest feed GIFTFEED (the teacher's) laid out. */
	private View giftFeedRow(MainActivity main) {
		FeedsListFragment page = FeedsTest.openFeeds(main, 0);
		// The first assertion depends on the page being filled, so it waits for at least one feed
		// before reading the order.
		waitFor("the class feeds", () -> FeedsTest.adapterOf(page).getFeedsCount() > 0);
		assertEquals("GIFTFEED", FeedsTest.guids(page).get(0));
		return FeedsTest.row(page, "GIFTFEED");
	}

	/** The shop opened from the feed's gift button, its gifts and the beans left loaded. */
	private GiftShopActivity shop(MainActivity main) throws Exception {
		// The gift button belongs to the feed row, so the shop opens for that feed (GIFTFEED).
		giftFeedRow(main).findViewById(R.id.feeds_gift).performClick();
		GiftShopActivity shop = follow(main, GiftShopActivity.class);
		// Waits for both the 5 gifts and the beans label, because the two arrive separately and a
		// send before the balance loads would be judged against the wrong count.
		waitFor("the gifts and beans", () -> ((AdapterView<?>) shop.findViewById(R.id.gift_list)).getCount() == 5
				&& "剩余乐豆：120".equals(shown(shop, R.id.dou_left)));
		return shop;
	}

	/** Picks the gift at a position of the shop and sends count of it. */
	private static void send(GiftShopActivity shop, int position, int count) {
		AdapterView<?> grid = shop.findViewById(R.id.gift_list);
		// Tapping a cell opens the count dialog; its count field is overwritten before send is
		// clicked, so the count typed is the one submitted.
		tap(grid, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.send_num)).setText(String.valueOf(count));
		clickInDialog(R.id.send);
	}

	private static String alertMessage() {
		// The alert's text is looked up through the window's decor view of the newest dialog,
		// whichever dialog class it is.
		return shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_alert_message);
	}

	private int giftsOnGiftFeed() {
		synchronized (server) {
			// Counts gift entries on the feed, one per send, not the number of gifts in them.
			return GiftEndpoints.feedGiftsJson(server, "GIFTFEED").size();
		}
	}

	@Test
	public void aGiftSentToAFeedTakesTheBeansAndShowsOnTheFeed() throws Exception {
		MainActivity main = loginAsTeacher();
		assertEquals("共收到11个礼物，来自3人", shown(giftFeedRow(main), R.id.gift_total_intro));
		GiftShopActivity shop = shop(main);
		// Gift at position 2 times 3: the wallet drops from 120 to 105, so each costs 5 beans.
		send(shop, 2, 3);
		// The shop closes itself only after the server accepts the send.
		waitFor("the gift sent", shop::isFinishing);
		assertEquals(text(R.string.gift_send_success), toast());
		assertEquals(105, wallet().ledou);
		synchronized (server) {
			// The seed holds two bean entries, so the appended debit of 3 × 5 = 15 sits at index
			// 2.
			assertEquals(-15, server.getData().ledouHistory.get(2).amount);
			JsonObject newest = GiftEndpoints.feedGiftsJson(server, "GIFTFEED").get(0).getAsJsonObject();
			assertEquals(TEACHER_UID, newest.get("uid").getAsLong());
			assertEquals(3, newest.get("giftid").getAsInt());
			assertEquals(3, newest.get("giftcount").getAsInt());
		}
		// 11 + 3 = 14 gifts, and the teacher adds a fourth sender to the three parents.
		assertEquals("共收到14个礼物，来自4人", shown(giftFeedRow(main), R.id.gift_total_intro));
		click(main, R.id.main_bottom_more);
		// The more tab asks again for the balance and shows 105 rather than the 120 it had at
		// login.
		waitFor("the beans on the more tab", () -> "105".equals(shown(main, R.id.tv_beanfun)));
	}

	@Test
	public void tooFewBeansAreRefusedWithTheShopsMessageAndNothingIsSent() throws Exception {
		GiftShopActivity shop = shop(loginAsTeacher());
		// Two of the gift at position 4 cost more than the 120 beans the shop holds, so the shop
		// refuses before any request.
		send(shop, 4, 2);
		assertEquals(text(R.string.gift_dou_not_enough), alertMessage());
		// beans spent elsewhere after the shop opened: the server has the last word
		synchronized (server) {
			wallet().ledou = 3;
		}
		// One gift at 5 beans passes the shop's own check against its stale 120, but the server,
		// now holding 3, refuses it.
		send(shop, 2, 1);
		waitFor("the refusal", () -> "乐豆不足".equals(toast()));
		assertEquals(text(R.string.gift_dou_not_enough), alertMessage());
		// After the refusal the shop takes the server's balance and shows 3.
		waitFor("the beans left", () -> "剩余乐豆：3".equals(shown(shop, R.id.dou_left)));
		assertTrue(!shop.isFinishing());
		assertEquals(3, wallet().ledou);
		// Still the four seeded entries: neither send reached the feed.
		assertEquals(4, giftsOnGiftFeed());
	}

	@Test
	public void aFeedsGiftsShowWhoSentWhichGiftsAndHowMany() throws Exception {
		MainActivity main = loginAsTeacher();
		giftFeedRow(main).findViewById(R.id.item_gift_list).performClick();
		GiftListInFeedsActivity gifts = follow(main, GiftListInFeedsActivity.class);
		AdapterView<?> senders = gifts.findViewById(R.id.list);
		// Three senders, one row each, however many gifts each sent.
		waitFor("the senders", () -> senders.getAdapter().getCount() == 3);
		View father = row(senders, 0);
		assertEquals("子涵爸爸", shown(father, R.id.user_name));
		assertEquals("送了4个礼物", shown(father, R.id.send_intro));
		ViewGroup cells = father.findViewById(R.id.gift_list);
		// This father sent two kinds of gift, one cell each: 1 + 3 = 4, matching the row's total.
		assertEquals(2, cells.getChildCount());
		assertEquals("x1", shown(cells.getChildAt(0), R.id.gift_sum));
		assertEquals("x3", shown(cells.getChildAt(1), R.id.gift_sum));
		assertEquals("一诺爸爸", shown(row(senders, 1), R.id.user_name));
		assertEquals("送了5个礼物", shown(row(senders, 1), R.id.send_intro));
		assertEquals("子涵妈妈", shown(row(senders, 2), R.id.user_name));
	}

	@Test
	public void giftsReceivedShowEachGiftWithItsCountAndAGiftsSenders() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.layout_gift);
		GiftListReceiveCountActivity gifts = follow(main, GiftListReceiveCountActivity.class);
		AdapterView<?> list = gifts.findViewById(R.id.list);
		// One row per kind of gift, three kinds making up the 11 received.
		waitFor("the gifts received", () -> list.getAdapter().getCount() == 3);
		assertEquals("共收到11个礼物", shown(gifts, R.id.recive_total));
		View hearts = row(list, 2);
		assertEquals("爱心", shown(hearts, R.id.gift_name));
		assertEquals("收到 3 个", shown(hearts, R.id.receive));

		// Tapping a gift opens a dialog listing only the senders of that gift.
		tap(list, 2);
		Dialog detail = ShadowDialog.getLatestDialog();
		AdapterView<?> senders = detail.findViewById(R.id.list);
		waitFor("the senders of the gift", () -> senders.getAdapter().getCount() == 2);
		assertEquals("子涵爸爸", shown(row(senders, 0), R.id.user_name));
		assertEquals("送了1个礼物", shown(row(senders, 0), R.id.send_intro));
		assertEquals("子涵妈妈", shown(row(senders, 1), R.id.user_name));
		// 1 + 2 = 3, the hearts count shown on the row.
		assertEquals("送了2个礼物", shown(row(senders, 1), R.id.send_intro));
	}

	/** GiftChangeActivity from the points row, its goods loaded. */
	private GiftChangeActivity pointsExchange() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.layout_integral);
		GiftChangeActivity change = follow(main, GiftChangeActivity.class);
		// Waits for the points label, the last of the goods screen's data to come in.
		waitFor("the goods", () -> "剩余积分：350".equals(shown(change, R.id.jifen_left)));
		return change;
	}

	@Test
	public void anExchangeTakesThePointsAndShowsInThePointsHistory() throws Exception {
		GiftChangeActivity change = pointsExchange();
		AdapterView<?> goods = change.findViewById(R.id.gift_change_list);
		assertEquals(3, goods.getAdapter().getCount());
		View cup = row(goods, 2);
		assertEquals("保温杯", shown(cup, R.id.gift_change_name));
		// The cup shows its not-buy marker and hides the buy button.
		assertEquals(View.GONE, cup.findViewById(R.id.gift_change_buy).getVisibility());
		assertEquals(View.VISIBLE, cup.findViewById(R.id.gift_change_not_buy).getVisibility());

		row(goods, 0).findViewById(R.id.gift_change_buy).performClick();
		clickInDialog(R.id.btn_positive);
		// 350 − 200 = 150: the goods at position 0 costs 200 points.
		waitFor("the points left", () -> "剩余积分：150".equals(shown(change, R.id.jifen_left)));
		assertEquals(150, wallet().jifen);

		click(change, R.id.jifen_detail);
		Dialog history = ShadowDialog.getLatestDialog();
		AdapterView<?> rows = history.findViewById(R.id.jifen_detail_listView);
		// The exchange's debit joins the two seeded entries, newest first.
		waitFor("the points history", () -> rows.getAdapter().getCount() == 3);
		assertEquals("-200", shown(row(rows, 0), R.id.jifen_detail_TextView_number));
		assertEquals("+150", shown(row(rows, 1), R.id.jifen_detail_TextView_number));
	}

	@Test
	public void tooFewPointsAreRefusedByTheServerAndNothingIsTaken() throws Exception {
		GiftChangeActivity change = pointsExchange();
		// points spent elsewhere after the goods came: the server has the last word
		synchronized (server) {
			// 100 is under the 200 the first goods costs, but the screen still shows 350 and lets
			// the purchase through to the server.
			wallet().jifen = 100;
		}
		AdapterView<?> goods = change.findViewById(R.id.gift_change_list);
		row(goods, 0).findViewById(R.id.gift_change_buy).performClick();
		clickInDialog(R.id.btn_positive);
		waitFor("the refusal", () -> "积分不足".equals(toast()));
		synchronized (server) {
			assertEquals(100, wallet().jifen);
			// Only the two seeded history entries and no exchange record: the refusal left the
			// server's data as it was.
			assertEquals(2, server.getData().jifenHistory.size());
			assertTrue(server.getData().exchanges.isEmpty());
		}
	}

	@Test
	public void theBeanHistoryListsEachChangeNewestFirst() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.layout_beanfun);
		GiftLedouDetailActivity ledou = follow(main, GiftLedouDetailActivity.class);
		AdapterView<?> rows = ledou.findViewById(R.id.ledou_detail_listView);
		waitFor("the bean history", () -> rows.getAdapter().getCount() == 2);
		assertEquals("+20", shown(row(rows, 0), R.id.ledou_detail_TextView_number));
		// +20 and +100 make the seeded 120 beans, listed newest first.
		assertEquals("+100", shown(row(rows, 1), R.id.ledou_detail_TextView_number));
	}

	@Test
	public void helpFromAboutListsTheEntriesAndShowsAnEntrysText() throws Exception {
		MainActivity main = mineTab();
		click(main, R.id.layout_set);
		SetActivity set = follow(main, SetActivity.class);
		click(set, R.id.layout_about);
		AboutActivity about = follow(set, AboutActivity.class);
		click(about, R.id.layout_help);
		HelpActivity help = follow(about, HelpActivity.class);
		AdapterView<?> list = help.findViewById(R.id.help_ListView_all);
		// The help list is three entries deep: Set, then About, then Help.
		waitFor("the help entries", () -> list.getAdapter().getCount() == 3);
		View entry = row(list, 1);
		assertEquals("什么是乐豆？", ((TextView) entry).getText().toString());

		// Tapping an entry shows its answer in an alert dialog rather than a new screen.
		tap(list, 1);
		assertEquals("乐豆是应用里的虚拟货币，可以给动态赠送礼物。",
				shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_alert_message));
	}
}
