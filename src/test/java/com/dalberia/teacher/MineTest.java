/*
 * Drives the teacher app under Robolectric against an in-process test server, covering the more
 * tab, the personal profile and avatar, other people's profiles, a baby's relatives and the baby
 * details. Each test logs in, taps through the screens, and then checks two things: what the views
 * show, and what the server's Data now holds. Every access to server.getData() happens inside
 * synchronized(server). The helpers held and relative read expected values from that data, so the
 * asserts compare the screens against live counts rather than fixed numbers. Tests that decode or
 * crop real pictures run with GraphicsMode NATIVE.
 */
package com.dalberia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.ui.feeds.AuthoritySetActivity;
import com.bellarix.UI.ui.feeds.FeedsListFragment;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.FriendsActivity;
import com.bellarix.UI.ui.feeds.ModifyFriendsActivity;
import com.bellarix.UI.ui.feeds.TeacherPostToActivity;
import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.bellarix.UI.ui.mine.InviteBabyActivity;
import com.bellarix.UI.ui.mine.ModifyBabyInfoActivity;
import com.bellarix.UI.ui.mine.ShowFriendListActivity;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.user.AddRelationActivity;
import com.bellarix.UI.ui.user.FillRelationActivity;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.bellarix.UI.util.FileUtil;
import com.dalberia.teacher.ui.MainActivity;
import com.dalberia.teacher.ui.mine.BabyListActivity;
import com.dalberia.teacher.ui.mine.ModifyPersonalInfoActivity;
import com.dalberia.teacher.ui.mine.ShowBabyInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.Data;

/** Issue 8: the "more" tab, the profile and avatar, people's profiles, a baby's relatives and details. */
public class MineTest extends AppTestBase {

	/** 王老师: a teacher of 小二班 and the mother (main admin) of 赵小雨 (2005) in it. */
	private static final String MOTHER = "13800000003";
	private static final long MOTHER_UID = 1004;
	/**
	 * Uids the relatives tests look up after saving: the father is the relative they change and
	 * the grandma the one they remove, both under baby XIAOYU.
	 */
	private static final long FATHER_UID = 1106;
	private static final long GRANDMA_UID = 1107;
	private static final int XIAOYU = 2005;

	/** The picture the tab's avatar shows once one is loaded (its placeholder is a shape), or null. */
	private static Bitmap avatarShown(View tab) {
		// A pending or missing avatar leaves a non-bitmap drawable here, so this yields null until
		// the real picture arrives; callers poll it through waitFor.
		Drawable d = ((ImageView) tab.findViewById(R.id.iv_photo)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** In the avatar picker a form opened: a 600x400 photo from the gallery, cropped and handed back. */
	private static void pickAvatar(Activity form) throws Exception {
		// The picker must already have been started by the form, since follow takes the activity
		// the form launched.
		CaptureAndPickActivity picker = follow(form, CaptureAndPickActivity.class);
		click(picker, R.id.layout_pick);
		// Tapping the pick row should fire a GET_CONTENT intent; taking it here both checks that
		// and consumes it from the picker's started-activity queue.
		Intent gallery = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real PNG file is written so the picker has an actual picture behind the file Uri it
		// decodes.
		File photo = new File(picker.getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivers the gallery's answer to the picker as though the user chose this file, which
		// lets it produce the cropped avatar.
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The picker's own result must then be handed back to the form before the form can save
		// it.
		returnResult(form, picker);
	}

	/**
	 * Scans the babies for the given uid and asks Data for that account's entry under the baby. It
	 * returns null when no baby matches, and the removal test also expects null once the relative
	 * is gone.
	 */
	private Data.Relative relative(int babyUid, long uid) {
		synchronized (server) {
			for (Data.Baby b : server.getData().babies) {
				if (b.uid == babyUid) {
					return server.getData().relative(b, uid);
				}
			}
			return null;
		}
	}

	/** How many feeds (or photos in them) the server holds from the account, as text; never none. */
	private String held(long uid, boolean photos) {
		// Feeds whose flag is 1 are left out of the count. With photos, each feed adds its
		// attachment count instead of 1; for example, two feeds holding 3 and 1 photos give "4"
		// photos but "2" feeds.
		int n = 0;
		synchronized (server) {
			for (Data.Feed f : server.getData().feeds) {
				if (f.creuid == uid && f.flag != 1) {
					n += photos ? f.attachinfo.size() : 1;
				}
			}
		}
		// Guards against a vacuous check: a profile showing "0" must not pass just because the
		// seed data has no matching feeds.
		assertTrue(n > 0);
		return String.valueOf(n);
	}

	@Test
	public void theMoreTabShowsTheTeachersAvatarNameAndCountsFromTheServer() throws Exception {
		// The 8x8 PNG becomes the teacher's avatar. The width and height asserts below only pass
		// once this exact picture, not a placeholder, is shown.
		byte[] picture = png();
		synchronized (server) {
			Data.Account teacher = server.getData().accountByUid(1001);
			// putFile returns the address stored in the account's avatar field, which is the
			// address the app downloads the avatar from.
			teacher.avartar = server.putFile("avatar/1001.png", picture);
			server.getData().wallet(1001).jifen = 77;
			server.getData().wallet(1001).ledou = 9;
		}
		MainActivity main = loginAsTeacher();
		View tab = mineTab(main);
		waitFor("the profile", () -> "李老师".equals(shown(tab, R.id.tv_name)));
		assertEquals(held(1001, false), shown(tab, R.id.tv_release_dynamic));
		assertEquals(held(1001, true), shown(tab, R.id.tv_upload_photo));
		assertEquals("77", shown(tab, R.id.tv_integral));
		assertEquals("9", shown(tab, R.id.tv_beanfun));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_photo).getVisibility());
		// With an avatar set, only iv_photo is visible. The no-avatar test sees iv_photo2 visible
		// instead.
		assertEquals(View.GONE, tab.findViewById(R.id.iv_photo2).getVisibility());
		waitFor("the avatar from the server", () -> avatarShown(tab) != null);
		assertEquals(8, avatarShown(tab).getWidth());
		assertEquals(8, avatarShown(tab).getHeight());

		// a text posted from the feeds tab counts on the more tab opened again
		String before = held(1001, false);
		click(main, R.id.main_bottom_feeds);
		TeacherPostToActivity to = PostTest.postButton(main, false);
		click(to, R.id.class_container);
		returnResult(main, to);
		PostTest.sendPost(follow(main, FeedsPostActivity.class), "运动会");
		waitFor("the post on the server", () -> !before.equals(held(1001, false)));
		// Switching back to the more tab makes it reload. The tab view found earlier is reused, so
		// it must be the same view that gets updated.
		mineTab(main);
		waitFor("the new count", () -> held(1001, false).equals(shown(tab, R.id.tv_release_dynamic)));
	}

	@Test
	public void theNicknameAndGenderAreChangedAndAnEmptyNicknameIsRefused() throws Exception {
		MainActivity main = loginAsTeacher();
		View tab = mineTab(main);
		click(main, R.id.actionbar_right_image);
		ModifyPersonalInfoActivity modify = follow(main, ModifyPersonalInfoActivity.class);
		assertEquals("李老师", shown(modify, R.id.et_nickname));

		// A nickname of spaces only counts as empty and is refused with a toast, and the form
		// stays open.
		type(modify, R.id.et_nickname, "  ");
		click(modify, R.id.bt_ok);
		waitFor("the refusal", () -> "昵称不能为空".equals(toast()));
		assertFalse(modify.isFinishing());

		type(modify, R.id.et_nickname, "静静老师");
		click(modify, R.id.layout_sex_boy);
		click(modify, R.id.bt_ok);
		waitFor("the change", modify::isFinishing);
		waitFor("the tab's new name", () -> "静静老师".equals(shown(tab, R.id.tv_name)));
		synchronized (server) {
			assertEquals("静静老师", server.getData().accountByUid(1001).nickname);
			// Choosing the boy option is stored on the account as the string "1".
			assertEquals("1", server.getData().accountByUid(1001).gender);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPhotoIsCroppedUploadedAndShownAsTheNewAvatar() throws Exception {
		MainActivity main = loginAsTeacher();
		View tab = mineTab(main);
		waitFor("the profile", () -> "李老师".equals(shown(tab, R.id.tv_name)));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_photo2).getVisibility());
		click(main, R.id.actionbar_right_image);
		ModifyPersonalInfoActivity modify = follow(main, ModifyPersonalInfoActivity.class);
		click(modify, R.id.iv_photo);
		pickAvatar(modify);
		// This is the cropped picture the picker left on disk. The upload must carry these exact
		// bytes.
		byte[] crop = Files.readAllBytes(FileUtil.getAvatarFile().toPath());

		click(modify, R.id.bt_ok);
		waitFor("the upload and the change", modify::isFinishing);
		String avatar;
		synchronized (server) {
			avatar = server.getData().accountByUid(1001).avartar;
		}
		// The stored address has the form base URL, then "files/", then the file name, then a
		// query string. The substring keeps only the name, so "<base>files/avatar/x.png?v" gives
		// "avatar/x.png" for getFile.
		String name = avatar.substring(server.getBaseUrl().length() + "files/".length(), avatar.indexOf('?'));
		assertTrue(java.util.Arrays.equals(crop, server.getFile(name)));
		// The tab's placeholder iv_photo2 must give way to iv_photo holding a decoded bitmap.
		waitFor("the new avatar on the tab", () -> tab.findViewById(R.id.iv_photo).getVisibility() == View.VISIBLE
				&& avatarShown(tab) != null);
		assertEquals(View.GONE, tab.findViewById(R.id.iv_photo2).getVisibility());
		// the form opened again shows it too
		click(main, R.id.actionbar_right_image);
		View again = follow(main, ModifyPersonalInfoActivity.class).getWindow().getDecorView();
		waitFor("the new avatar on the form", () -> avatarShown(again) != null);
	}

	@Test
	public void aFeedsOrACommentsAvatarOpensThePersonsProfileWithCountsAndRelation() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsListFragment page = FeedsTest.openFeeds(main, 0);
		// Feeds load asynchronously, so the row is looked up only after the GIFTFEED entry is
		// listed.
		waitFor("the class feeds", () -> FeedsTest.guids(page).contains("GIFTFEED"));
		View row = FeedsTest.row(page, "GIFTFEED");
		row.findViewById(R.id.user_logo).performClick();
		ShowPersonalInfoActivity teacher = follow(main, ShowPersonalInfoActivity.class);
		waitFor("the teacher's profile", () -> "李老师".equals(shown(teacher, R.id.tv_name)));
		assertEquals(held(1001, false), shown(teacher, R.id.tv_release_dynamic));
		assertEquals(held(1001, true), shown(teacher, R.id.tv_upload_photo));
		assertEquals("向阳幼儿园", shown(teacher, R.id.tv_kindergarten));
		assertEquals("大一班", shown(teacher, R.id.tv_class));
		waitFor("the relation", () -> "老师".equals(shown(teacher, R.id.tv_relationName)));

		// the comment of 王子涵's father under the same feed
		ViewGroup comments = (ViewGroup) row.findViewById(R.id.item_comment_list);
		// The loop keeps the last matching comment row. If none matches, comment stays null and
		// the click below fails the test.
		View comment = null;
		for (int i = 0; i < comments.getChildCount(); i++) {
			if (shown(comments.getChildAt(i), R.id.comment).contains("谢谢老师，照片拍得真好！")) {
				comment = comments.getChildAt(i);
			}
		}
		comment.findViewById(R.id.user_logo).performClick();
		ShowPersonalInfoActivity father = follow(main, ShowPersonalInfoActivity.class);
		waitFor("the father's profile", () -> "子涵爸爸".equals(shown(father, R.id.tv_name)));
		assertEquals(held(1101, false), shown(father, R.id.tv_release_dynamic));
		assertEquals(held(1101, true), shown(father, R.id.tv_upload_photo));
		assertEquals("爸爸", shown(father, R.id.tv_relationName));
		// The other person's profile also reports the parent-child card status read from the
		// server.
		assertEquals("已购买", shown(father, R.id.tv_parent_child_card));
	}

	@Test
	public void aBabysRelativeIsChangedWithACustomRelationAndAnotherIsRemoved() throws Exception {
		MainActivity main = login(MOTHER, "teacher3");
		// nothing in the tree starts the relatives list: it is started as its start() would
		FriendsActivity friends = start(new Intent(main, FriendsActivity.class));
		// The mother's baby has three relatives. Row 0 is her own, row 1 the father and row 2 the
		// grandma.
		waitFor("the relatives", () -> ((ListView) friends.findViewById(R.id.list)).getAdapter().getCount() == 3);
		// her own entry: nobody changes their own
		tap(friends.findViewById(R.id.list), 0);
		assertEquals(View.GONE, follow(friends, ShowFriendListActivity.class).findViewById(R.id.actionbar_right_image).getVisibility());

		tap(friends.findViewById(R.id.list), 1);
		ShowFriendListActivity father = follow(friends, ShowFriendListActivity.class);
		assertEquals("小雨的爸爸", shown(father, R.id.tv_name));
		assertEquals("爸爸", shown(father, R.id.tv_relationName));
		assertEquals(View.VISIBLE, father.findViewById(R.id.actionbar_right_image).getVisibility());
		click(father, R.id.layout_right);
		ModifyFriendsActivity modify = follow(father, ModifyFriendsActivity.class);
		// The form opens showing the relative's current authority text before anything is changed.
		assertEquals(text(R.string.fix_family_editr), shown(modify, R.id.tv_authority));
		type(modify, R.id.et_nickname, "小雨干爸");

		click(modify, R.id.layout_relation);
		SelectRelationActivity select = follow(modify, SelectRelationActivity.class);
		// bt12 leads to the form for a custom relation name rather than a fixed one.
		click(select, R.id.bt12);
		AddRelationActivity add = follow(select, AddRelationActivity.class);
		type(add, R.id.etNewRelation, "干爸");
		click(add, R.id.btConfirm);
		// Results are returned innermost first: the custom name goes back to the selector, and the
		// selector then passes it to the edit form.
		returnResult(select, add);
		returnResult(modify, select);
		assertEquals("干爸", shown(modify, R.id.tv_relation_name));

		click(modify, R.id.layout_authority_set);
		AuthoritySetActivity authority = follow(modify, AuthoritySetActivity.class);
		click(authority, R.id.layout_audience);
		returnResult(modify, authority);
		assertEquals(text(R.string.fix_family_viewer), shown(modify, R.id.tv_authority));

		click(modify, R.id.bt_save);
		waitFor("the change", modify::isFinishing);
		Data.Relative changed = relative(XIAOYU, FATHER_UID);
		assertEquals("干爸", changed.gxname);
		// The server keeps the custom name with gxid 100, and the audience choice as qx 3.
		assertEquals(100, changed.gxid);
		assertEquals(3, changed.qx);
		assertEquals("小雨干爸", changed.nickname);
		// The father's profile page that is still open updates without being reopened.
		assertEquals("干爸", shown(father, R.id.tv_relationName));
		assertEquals("小雨干爸", shown(father, R.id.tv_name));

		tap(friends.findViewById(R.id.list), 2);
		ShowFriendListActivity grandma = follow(friends, ShowFriendListActivity.class);
		click(grandma, R.id.layout_right);
		ModifyFriendsActivity remove = follow(grandma, ModifyFriendsActivity.class);
		click(remove, R.id.actionbar_right_image);
		// Removal only goes ahead after the confirmation dialog's positive button is clicked.
		clickInDialog(R.id.btn_positive);
		waitFor("the removal", remove::isFinishing);
		assertNull(relative(XIAOYU, GRANDMA_UID));
		// Removing the grandma also closes her profile page, which lay beneath the form.
		assertTrue(grandma.isFinishing());
	}

	@Test
	public void aTeacherOutsideTheFamilySeesTheRelativesAndMayChangeNone() throws Exception {
		// 李老师 is 王子涵's teacher, not in his family: she sees his relatives and may change none
		MainActivity main = loginAsTeacher();
		FriendsActivity friends = start(new Intent(main, FriendsActivity.class));
		// This baby shows two relatives, and row 0 is the father. The teacher gets no edit button
		// for any of them.
		waitFor("the relatives", () -> ((ListView) friends.findViewById(R.id.list)).getAdapter().getCount() == 2);
		tap(friends.findViewById(R.id.list), 0);
		ShowFriendListActivity father = follow(friends, ShowFriendListActivity.class);
		assertEquals("子涵爸爸", shown(father, R.id.tv_name));
		assertEquals(View.GONE, father.findViewById(R.id.actionbar_right_image).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBabyListShowsABabysDetailsWhichItsAdminEdits() throws Exception {
		MainActivity main = login(MOTHER, "teacher3");
		mineTab(main);
		click(main, R.id.layout_baby_list);
		BabyListActivity list = follow(main, BabyListActivity.class);
		// The mother has exactly one baby in the list.
		assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
		tap(list.findViewById(R.id.list), 0);
		ShowBabyInfoActivity info = follow(list, ShowBabyInfoActivity.class);
		assertEquals("赵小雨", shown(info, R.id.tv_baby_name));
		// The birth date is shown as year, month and day in Chinese form, built from the server's
		// fields.
		assertEquals("2021年5月20日", shown(info, R.id.tv_baby_age2));
		assertEquals("女孩", shown(info, R.id.tv_baby_sex));
		assertEquals("向阳幼儿园", shown(info, R.id.tv_baby_kindergarten));
		assertEquals("小二班", shown(info, R.id.tv_baby_grade));

		// the editable details: a relative's page leads to them; the incomplete profile (no avatar)
		// opens the completion form at once
		FriendsActivity friends = start(new Intent(main, FriendsActivity.class));
		waitFor("the relatives", () -> ((ListView) friends.findViewById(R.id.list)).getAdapter().getCount() == 3);
		tap(friends.findViewById(R.id.list), 1);
		ShowFriendListActivity father = follow(friends, ShowFriendListActivity.class);
		click(father, R.id.layout_baby_info);
		com.bellarix.UI.ui.mine.ShowBabyInfoActivity baby = follow(father, com.bellarix.UI.ui.mine.ShowBabyInfoActivity.class);
		assertEquals(View.VISIBLE, baby.findViewById(R.id.actionbar_right_image).getVisibility());
		// No click happens first: the details page itself starts the edit form because the baby's
		// profile is incomplete.
		ModifyBabyInfoActivity edit = follow(baby, ModifyBabyInfoActivity.class);
		assertEquals(text(R.string.fill_baobao_info), shown(edit, R.id.actionbar_title));

		// An empty name is refused with a toast, and the form keeps the remaining fields editable.
		type(edit, R.id.et_nickname, "");
		click(edit, R.id.bt_ok);
		assertEquals(text(R.string.fill_baobao_info_please_input_name), toast());
		type(edit, R.id.et_nickname, "赵雨");
		click(edit, R.id.layout_sex_boy);
		click(edit, R.id.tv_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 8 is September. The server then stores
		// birthmonth 9, and the page shows 2021年9月9日.
		date.updateDate(2021, 8, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's date callback before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		click(edit, R.id.iv_photo2);
		pickAvatar(edit);
		click(edit, R.id.bt_ok);
		waitFor("the change", edit::isFinishing);
		synchronized (server) {
			Data.Baby b = server.getData().babies.stream().filter(x -> x.uid == XIAOYU).findFirst().get();
			assertEquals("赵雨", b.realname);
			assertEquals(1, b.gender);
			assertEquals(9, b.birthmonth);
			assertEquals(9, b.birthday);
		}
		assertEquals("赵雨", shown(baby, R.id.tv_baby_name));
		assertEquals("男孩", shown(baby, R.id.tv_baby_sex));
		assertEquals("2021年9月9日", shown(baby, R.id.tv_baby_age2));
		// the new avatar shows, and the details opened again no longer ask to complete them
		waitFor("the baby's avatar", () -> ((ImageView) baby.findViewById(R.id.iv_baby_photo)).getDrawable() instanceof BitmapDrawable);
		click(father, R.id.layout_baby_info);
		// Once the avatar is set, opening the details again starts no completion form.
		assertNull(shadowOf(follow(father, com.bellarix.UI.ui.mine.ShowBabyInfoActivity.class)).getNextStartedActivity());
	}

	@Test
	public void aBabyJoinedWhileTheDetailsAreOpenIsShownWithItsOwnRightToEdit() throws Exception {
		synchronized (server) {
			// Gives baby 2004 an invite code so the mother can join its family with it below.
			server.getData().babies.stream().filter(b -> b.uid == 2004).findFirst().get().requestcode = "HR2004";
		}
		MainActivity main = login(MOTHER, "teacher3");
		com.bellarix.UI.ui.mine.ShowBabyInfoActivity baby = start(new Intent(main, com.bellarix.UI.ui.mine.ShowBabyInfoActivity.class));
		// The edit button shows at first, because the details are of the baby she administers.
		assertEquals(View.VISIBLE, baby.findViewById(R.id.actionbar_right_image).getVisibility());
		// she joins 周浩然's family by its code, as an audience, and names her relation
		InviteBabyActivity invite = start(new Intent(main, InviteBabyActivity.class));
		type(invite, R.id.et_invite_code, "HR2004");
		click(invite, R.id.bt_save);
		waitFor("the baby", () -> UserSession.getBabyByUid(2004) != null);
		// The negative button of the dialog shown after a successful join leads on to naming the
		// relation.
		clickInDialog(R.id.btn_negative);
		FillRelationActivity fill = follow(invite, FillRelationActivity.class);
		click(fill, R.id.tvRelation);
		SelectRelationActivity select = follow(fill, SelectRelationActivity.class);
		// A fixed relation, bt8, is chosen, so no custom-name form opens.
		click(select, R.id.bt8);
		returnResult(fill, select);
		click(fill, R.id.btFinish);
		waitFor("the relation", fill::isFinishing);
		assertEquals("周浩然", shown(baby, R.id.tv_baby_name));
		// The open details page switches to the newly joined baby and hides the edit button,
		// because she is only an audience there.
		assertEquals(View.GONE, baby.findViewById(R.id.actionbar_right_image).getVisibility());
	}

	@Test
	public void theCustomRelationFormOpensEmptyWithoutAGivenName() throws Exception {
		// Started with no extras at all, the form must not put any preset name into the field.
		AddRelationActivity add = start(new Intent(RuntimeEnvironment.getApplication(), AddRelationActivity.class));
		assertEquals("", shown(add, R.id.etNewRelation));
	}

	/** A small picture, as the bytes of a PNG file. */
	private static byte[] png() throws Exception {
		// The picture is built with javax.imageio on the JVM rather than android.graphics. An 8x8
		// size matches the size asserts in the first test.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
