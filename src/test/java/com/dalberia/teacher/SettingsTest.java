/*
 * Robolectric tests of the settings screens and the screens reached from the mine tab, run against
 * the local test server. Each test logs in, opens a screen from the mine tab or starts its
 * activity directly, drives the screen's views, and checks both what is shown and what the server
 * stored, reading server data under the server's lock. One test restarts the app to check saved
 * settings. Another resets the static UserSession.verifyResult first, so that its wait can only
 * see the result of its own check.
 */
package com.dalberia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.ui.mine.AboutActivity;
import com.bellarix.UI.ui.mine.AddBabyInfoActivity;
import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.bellarix.UI.ui.mine.ClearCacheActivity;
import com.bellarix.UI.ui.mine.FeedBackActivity;
import com.bellarix.UI.ui.mine.GoodReceiveAddressActivity;
import com.bellarix.UI.ui.mine.InviteBabyActivity;
import com.bellarix.UI.ui.mine.SetActivity;
import com.bellarix.UI.ui.user.FillRelationActivity;
import com.bellarix.UI.ui.user.RegistRequestActivity;
import com.bellarix.UI.ui.user.RequestActivity;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.bellarix.UI.ui.widget.dialog.RegionSelectFragment;
import com.bellarix.UI.ui.widget.wheel.WheelView;
import com.bellarix.UI.util.FileSizeUtil;
import com.bellarix.UI.util.ImageOptions;
import com.dalberia.teacher.ui.MainActivity;
import com.dalberia.teacher.ui.WelcomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import server.Data;
import server.SettingsEndpoints;

/** Issue 9: settings, cache, about, feedback, the delivery address, invitations and relations. */
public class SettingsTest extends AppTestBase {

	/** The open invitation code of 赵小雨 (2005, 小二班), asked for by 王老师. */
	private static final String CODE = "XY6K2P";

	/**
	 * The drawable's resource id is what distinguishes the switch's on image from its off image.
	 */
	private static int imageOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The settings screen is reached from the mine tab's settings row.
	 */
	private SetActivity settings(MainActivity main) throws Exception {
		mineTab(main);
		click(main, R.id.layout_set);
		return follow(main, SetActivity.class);
	}

	@Test
	public void theWifiSwitchIsKeptAcrossARestart() throws Exception {
		SetActivity set = settings(loginAsTeacher());
		// The switch starts off, then a click turns it on.
		assertEquals(R.drawable.mine_close, imageOf(set, R.id.iv_openOrClose));
		click(set, R.id.layout_wifi);
		assertEquals(R.drawable.mine_open, imageOf(set, R.id.iv_openOrClose));

		// a new process: nothing in memory, the saved settings and login on disk
		restartApp();
		WelcomeActivity welcome = (WelcomeActivity) launch();
		// The welcome screen starts the next activity only once the automatic login has finished.
		waitFor("the automatic login", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		SetActivity again = settings(follow(welcome, MainActivity.class));
		assertEquals(R.drawable.mine_open, imageOf(again, R.id.iv_openOrClose));
		click(again, R.id.layout_wifi);
		assertEquals(R.drawable.mine_close, imageOf(again, R.id.iv_openOrClose));
	}

	@Test
	public void clearingTheImageCacheBringsItsSizeToZero() throws Exception {
		MainActivity main = loginAsTeacher();
		String url = server.getBaseUrl() + "cached.jpg";
		// Writes 3 KB into the image loader's disk cache under a server url.
		ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(new byte[3 * 1024]), null);
		long cache = ImageOptions.getInstance().getCacheSize();
		// The measured cache must be exactly the 3072 bytes just written.
		assertEquals(3 * 1024, cache);
		SetActivity set = settings(main);
		// The total shown on the settings screen is the size of the installed package plus the
		// cache.
		long pack = FileSizeUtil.getFileSize(new File(set.getApplicationInfo().publicSourceDir));
		assertEquals(FileSizeUtil.formatFileSize(pack + cache), shown(set, R.id.tv_occupy_memory));

		click(set, R.id.layout_clear_memory);
		ClearCacheActivity clear = follow(set, ClearCacheActivity.class);
		assertEquals(FileSizeUtil.formatFileSize(cache), shown(clear, R.id.tv_cache_memory));
		click(clear, R.id.layout_clear_memory);
		returnResult(set, clear);
		assertNull(ImageLoader.getInstance().getDiskCache().get(url));
		// After clearing, the settings screen shows only the package size.
		assertEquals(FileSizeUtil.formatFileSize(pack), shown(set, R.id.tv_occupy_memory));

		// measured anew: settings opened again from the more tab
		click(set, R.id.actionbar_back);
		SetActivity again = settings(main);
		assertEquals(FileSizeUtil.formatFileSize(pack), shown(again, R.id.tv_occupy_memory));
		click(again, R.id.layout_clear_memory);
		// Opened afresh, the cache screen measures an empty cache.
		assertEquals("0B", shown(follow(again, ClearCacheActivity.class), R.id.tv_cache_memory));
	}

	@Test
	public void aboutShowsTheVersionFindsNoUpdateAndRatingOpensTheStoreOrTheWebPage() throws Exception {
		SetActivity set = settings(loginAsTeacher());
		click(set, R.id.layout_about);
		AboutActivity about = follow(set, AboutActivity.class);
		assertEquals("当前版本1.0", shown(about, R.id.tv_version));
		click(about, R.id.layout_check_version);
		assertEquals("当前已是最新版本", toast());

		// with a store app the store's page opens
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + about.getPackageName()));
		// A fake store app makes the market intent resolvable.
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(store, app("com.example.store"));
		click(about, R.id.layout_grade);
		assertEquals(store.getData(), shadowOf(about).getNextStartedActivity().getData());

		// without one, the store's web page
		shadowOf(about.getPackageManager()).removeResolveInfosForIntent(store, "com.example.store");
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + about.getPackageName()));
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(web, app("com.example.browser"));
		click(about, R.id.layout_grade);
		assertEquals(web.getData(), shadowOf(about).getNextStartedActivity().getData());
	}

	/**
	 * The smallest ResolveInfo the package manager needs: a package name and an activity name.
	 */
	private static ResolveInfo app(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		return info;
	}

	@Test
	public void feedbackIsSentAndKeptByTheServerAndAnEmptyOneIsRefused() throws Exception {
		MainActivity main = loginAsTeacher();
		mineTab(main);
		click(main, R.id.layout_feedback);
		FeedBackActivity feedback = follow(main, FeedBackActivity.class);
		// Whitespace-only feedback is refused with a toast and nothing is sent.
		type(feedback, R.id.et_content, "   ");
		click(feedback, R.id.bt_ok);
		assertEquals("请描述您遇到的问题或改进意见", toast());

		type(feedback, R.id.et_content, "相册加载有点慢");
		type(feedback, R.id.et_telphone, "13800000001");
		click(feedback, R.id.bt_ok);
		waitFor("the answer", () -> {
			synchronized (server) {
				return server.getData().feedbacks.size() == 1;
			}
		});
		// The thanks dialog appears after the server has answered.
		waitFor("the thanks", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative) != null);
		clickInDialog(R.id.btn_negative);
		assertTrue(feedback.isFinishing());
		synchronized (server) {
			Data.Feedback kept = server.getData().feedbacks.get(0);
			assertEquals("相册加载有点慢", kept.content);
			assertEquals("13800000001", kept.tel);
			// The uid of the logged-in teacher, the same user whose avatar is stored as
			// avatar/user-1001 later in this class.
			assertEquals(1001, kept.uid);
			assertEquals("android", kept.ostype);
		}
	}

	@Test
	public void theDeliveryAddressIsAddedWithTheRegionPickerShownAgainAndChanged() throws Exception {
		MainActivity main = loginAsTeacher();
		mineTab(main);
		click(main, R.id.layout_address);
		GoodReceiveAddressActivity address = follow(main, GoodReceiveAddressActivity.class);
		type(address, R.id.et_goods_receive, "李静");
		click(address, R.id.layout_place_region);
		RegionSelectFragment picker = (RegionSelectFragment) address.getSupportFragmentManager()
				.findFragmentByTag("RegionSelectFragment");
		((WheelView) picker.getView().findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) picker.getView().findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) picker.getView().findViewById(R.id.id_district)).setCurrentItem(1);
		// Confirming the three wheel positions writes the region text into the address form.
		picker.getView().findViewById(R.id.btn_confirm).performClick();
		assertEquals("广东省深圳市南山区", shown(address, R.id.tv_place_region));
		type(address, R.id.et_detail_address, "科技园1号");
		// Without a phone number the form is refused and the server stores nothing.
		click(address, R.id.bt_ok);
		assertEquals(text(R.string.phone_number_msg), toast());
		synchronized (server) {
			assertTrue(server.getData().addresses.isEmpty());
		}

		type(address, R.id.et_phone_number, "13800000001");
		type(address, R.id.et_postal_code, "518051");
		click(address, R.id.bt_ok);
		waitFor("the new address", address::isFinishing);

		click(main, R.id.layout_address);
		GoodReceiveAddressActivity again = follow(main, GoodReceiveAddressActivity.class);
		// The saved address is loaded from the server into the reopened form.
		waitFor("the address", () -> "科技园1号".equals(shown(again, R.id.et_detail_address)));
		assertEquals("广东省深圳市南山区", shown(again, R.id.tv_place_region));
		assertEquals("13800000001", shown(again, R.id.et_phone_number));
		type(again, R.id.et_detail_address, "科技园2号");
		click(again, R.id.bt_ok);
		waitFor("the change", again::isFinishing);
		synchronized (server) {
			// Still a single address: saving again changes the stored one rather than adding
			// another.
			assertEquals(1, server.getData().addresses.size());
			assertEquals("科技园2号", server.getData().addresses.get(0).address);
			assertEquals(1001, server.getData().addresses.get(0).uid);
		}
	}

	@Test
	public void theBabysInvitationCodeIsSharedBySmsAndStaysTheSame() throws Exception {
		MainActivity main = loginAsTeacher();
		// nothing in the tree starts the invitation screen: it is started as its start() would
		RequestActivity request = start(new Intent(main, RequestActivity.class));
		// Waits until the server holds an open code for baby 2001 and the screen shows that same
		// code.
		waitFor("the code", () -> SettingsEndpoints.openCode(server, 2001) != null
				&& shown(request, R.id.tvrequestcode).equals(SettingsEndpoints.openCode(server, 2001)));
		String code = shown(request, R.id.tvrequestcode);

		click(request, R.id.btSendbysms);
		Intent sms = shadowOf(request).getNextStartedActivity();
		// The invitation is shared through the SMS app's type, with the code and the baby's name
		// in the message body.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains(code));
		assertTrue(sms.getStringExtra("sms_body").contains("王子涵"));

		// the same code again: a baby has one open code
		RequestActivity second = start(new Intent(main, RequestActivity.class));
		waitFor("the code", () -> code.equals(shown(second, R.id.tvrequestcode)));
	}

	/**
	 * Runs with native graphics so that Bitmap.compress writes a real JPEG for the avatar.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBabyIsJoinedByItsCodeThenTheRelationNicknameAndAvatarAreSetAndAWrongCodeIsRefused() throws Exception {
		MainActivity main = loginAsTeacher();
		// nothing in the tree starts InviteBabyActivity: it is started directly
		InviteBabyActivity invite = start(new Intent(main, InviteBabyActivity.class));
		// A code the server does not hold is refused with a toast.
		type(invite, R.id.et_invite_code, "AAAAAA");
		click(invite, R.id.bt_save);
		waitFor("the refusal", () -> "邀请码错误或已失效".equals(toast()));

		type(invite, R.id.et_invite_code, CODE);
		click(invite, R.id.bt_save);
		// A valid code adds baby 2005 to the session.
		waitFor("the baby", () -> UserSession.getBabyByUid(2005) != null);
		clickInDialog(R.id.btn_negative);
		FillRelationActivity fill = follow(invite, FillRelationActivity.class);
		// The nickname field starts filled in with the teacher's own name.
		assertEquals("李老师", shown(fill, R.id.etNickname));

		click(fill, R.id.tvRelation);
		SelectRelationActivity select = follow(fill, SelectRelationActivity.class);
		// Relation button 8 gives the server-side gxid of 8, which is checked below.
		click(select, R.id.bt8);
		returnResult(fill, select);
		assertEquals("姑妈", shown(fill, R.id.tvRelation));
		type(fill, R.id.etNickname, "小雨姑妈");

		click(fill, R.id.ivGetAvatar);
		CaptureAndPickActivity picker = follow(fill, CaptureAndPickActivity.class);
		// the camera takes a photo into the file it is given
		click(picker, R.id.layout_capture);
		ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a JPEG to the output path the capture intent carried, as a camera would.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Delivers the camera's RESULT_OK to the picker, which then returns its own result to the
		// relation form.
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		returnResult(fill, picker);

		click(fill, R.id.btFinish);
		waitFor("the relation", fill::isFinishing);
		waitFor("the avatar", () -> server.getFile("avatar/user-1001") != null);
		// The uploaded avatar must be byte-for-byte the avatar file the app saved locally.
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(com.bellarix.UI.util.FileUtil.getAvatarFile().toPath()),
				server.getFile("avatar/user-1001")));
		BaobaoData baby = UserSession.getBabyByUid(2005);
		assertEquals("姑妈", baby.gxname);
		synchronized (server) {
			Data.Baby xiaoyu = server.getData().babies.stream().filter(b -> b.uid == 2005).findFirst().get();
			Data.Relative aunt = server.getData().relative(xiaoyu, 1001);
			assertEquals(8, aunt.gxid);
			assertEquals("姑妈", aunt.gxname);
			assertEquals("小雨姑妈", aunt.nickname);
			// Joining uses the code up, so the baby no longer has an open code.
			assertNull(xiaoyu.requestcode);
		}
	}

	@Test
	public void theCodeCheckOfRegistRequestLogsInAgainWithTheBabyAndTheCodeIsTakenOnce() throws Exception {
		// Cleared because the field is static and a previous test may have left a result in it.
		UserSession.verifyResult = null;
		MainActivity main = loginAsTeacher();
		assertNull(UserSession.getBabyByUid(2005));
		// nothing in the tree starts RegistRequestActivity: it is started directly
		RegistRequestActivity check = start(new Intent(main, RegistRequestActivity.class));
		type(check, R.id.etrequestcode, CODE);
		click(check, R.id.btVerify);
		// The check is done once the verify result names the teacher who asked for the code.
		waitFor("the check", () -> UserSession.verifyResult != null && "王老师".equals(UserSession.verifyResult.nickname));
		clickInDialog(R.id.btn_positive);
		// Accepting the dialog finishes the check screen and restarts the app through the welcome
		// screen, which logs in again.
		waitFor("the new login", check::isFinishing);
		WelcomeActivity welcome = followApp(WelcomeActivity.class);
		waitFor("the automatic login", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		follow(welcome, MainActivity.class);
		// The baby joined by the code is part of the new login's session.
		assertNotNull(UserSession.getBabyByUid(2005));

		RegistRequestActivity again = start(new Intent(main, RegistRequestActivity.class));
		type(again, R.id.etrequestcode, CODE);
		click(again, R.id.btVerify);
		// The same code a second time is refused, because it has already been taken.
		waitFor("the refusal", () -> "邀请码错误或已失效".equals(toast()));

		// AddBabyInfoActivity, started from nowhere either, is the baby form under its own title
		AddBabyInfoActivity add = start(new Intent(main, AddBabyInfoActivity.class));
		assertEquals(text(R.string.mine_add_baby_name), shown(add, R.id.actionbar_title));
		// The form shows iv_photo2 and hides iv_photo.
		assertEquals(View.VISIBLE, add.findViewById(R.id.iv_photo2).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.iv_photo).getVisibility());
		click(add, R.id.actionbar_back);
		assertTrue(add.isFinishing());
	}
}
