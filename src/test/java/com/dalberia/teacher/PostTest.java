/*
 * Robolectric tests that drive the teacher app's posting flows end to end against the local test
 * server and check what the server ends up holding. Each test first writes PNG photos and inserts
 * their rows into an in-memory media store, which is registered before every test, and only then
 * logs in. The static helpers chain the post button, the post-to chooser, the compose screen and
 * the photo picker, idling the main looper after each click so that started activities and results
 * have been handled. The server is read through its own lookups, or under its lock when its data
 * is scanned directly.
 */
package com.dalberia.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.FeedsAddTagActivity;
import com.bellarix.UI.ui.feeds.FeedsListFragment;
import com.bellarix.UI.ui.feeds.FeedsPostActivity;
import com.bellarix.UI.ui.feeds.FeedsPostToActivity;
import com.bellarix.UI.ui.feeds.FeedsTaskActivity;
import com.bellarix.UI.ui.feeds.TeacherPostToActivity;
import com.bellarix.UI.ui.feeds.image.AlbumBean;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.dalberia.teacher.ui.FeedsFragment;
import com.dalberia.teacher.ui.GrowthRecordActivity;
import com.dalberia.teacher.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import server.BbqServer;
import server.Data;
import server.FeedsEndpoints;

/** Issue 6: posting a feed with text, emoji, a tag and photos, the gallery post, the upload queue. */
public class PostTest extends AppTestBase {

	/** The device's media store (MediaStore.Images), holding the rows the picker reads. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * In-memory database made in onCreate, so each provider instance starts with an empty
		 * images table.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// The columns are the MediaStore.Images.Media ones that addPhoto fills in. The
			// autoincrement _id gives each insert a row id to append to its uri.
			db.execSQL("create table images (_id integer primary key autoincrement, _data text, title text,"
					+ " mime_type text, _size integer, date_added integer, date_modified integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A thumbnail lookup always gets an empty cursor with the columns asked for, so no
			// thumbnail rows are ever found.
			if (uri.getPath().contains("thumbnails")) {
				return new MatrixCursor(projection);
			}
			// Every other uri reads the single images table, with selection, arguments and sort
			// order passed through unchanged.
			return db.query("images", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value
			// becomes the last segment of the returned uri.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Nothing is ever removed or changed; callers are told that zero rows were affected.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		// Registers a new provider under the media store's authority before each test, so every
		// test starts with no photos and resolver calls to MediaStore uris reach this table.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A photo (a plain PNG) in the app's files, added to the media store; taken minutesAgo. */
	static File addPhoto(String album, String name, int minutesAgo) throws Exception {
		// The parent directory is what separates the albums in these tests, for example
		// DCIM/Camera and DCIM/Screenshots.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/" + album);
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 40; x++) {
				// The colour comes from the name's hash plus the column, so photos with different
				// names have different bytes. The server's copy can then be matched to its file
				// with assertArrayEquals.
				image.setRGB(x, y, name.hashCode() * 31 + x);
			}
		}
		ImageIO.write(image, "png", file);
		// Seconds since the epoch. The 60L keeps the product in long arithmetic; for example,
		// minutesAgo 30 puts the photo 1800 s in the past.
		long time = System.currentTimeMillis() / 1000 - minutesAgo * 60L;
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Images.Media.TITLE, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		v.put(MediaStore.Images.Media.SIZE, file.length());
		v.put(MediaStore.Images.Media.DATE_ADDED, time);
		v.put(MediaStore.Images.Media.DATE_MODIFIED, time);
		// Goes through the content resolver so that the row lands in MediaProvider's table.
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return file;
	}

	/** The picker's grid once it has read the media store. */
	static GridView pickerGrid(AllPicBrowserActivity picker, int cells) {
		// Runs the queued main-thread work first. The count is then polled because the media store
		// may be read off the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) picker.findViewById(R.id.gv_chat_pic_send);
		// In photo mode the count includes a camera cell, so two photos give 3 cells. Gallery mode
		// and an opened album have no camera cell.
		waitFor("the photos", () -> grid.getAdapter().getCount() == cells);
		return grid;
	}

	/** The feeds tab's post button: a photo post (or a gallery post) to the class. */
	static TeacherPostToActivity postButton(MainActivity main, boolean gallery) throws Exception {
		click(main, R.id.actionbar_post);
		DialogFragment type = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PostTypeDialog");
		// The post-type dialog offers a gallery entry and a photo entry; the flag chooses which
		// one is clicked.
		type.getDialog().findViewById(gallery ? R.id.main_feeds_gallery : R.id.main_feeds_poto).performClick();
		return follow(main, TeacherPostToActivity.class);
	}

	/** The compose screen for the class, with the photos at these cells of the picker's grid. */
	static FeedsPostActivity composeForClass(MainActivity main, int cells, int... picked) throws Exception {
		TeacherPostToActivity to = postButton(main, false);
		click(to, R.id.class_container);
		// Choosing the class finishes the chooser. Its result, handed back to main, is what starts
		// the compose screen.
		returnResult(main, to);
		FeedsPostActivity post = follow(main, FeedsPostActivity.class);
		// The compose screen starts the picker by itself, so pick follows straight on from it.
		pick(post, cells, picked);
		return post;
	}

	/** In the picker the compose screen opened: the photos at these cells, then send. */
	static void pick(FeedsPostActivity post, int cells, int... picked) throws Exception {
		AllPicBrowserActivity picker = follow(post, AllPicBrowserActivity.class);
		GridView grid = pickerGrid(picker, cells);
		for (int cell : picked) {
			// Cells are picker positions. In photo mode cell 0 is the camera, which is why callers
			// pick from 1 upwards.
			tap(grid, cell);
		}
		click(picker, R.id.btn_chat_pic_send);
		returnResult(post, picker);
	}

	/** The photos the compose screen holds (its grid, less the add tile). */
	static int composed(FeedsPostActivity post) {
		GridView grid = (GridView) post.findViewById(R.id.image_selected);
		int n = grid.getAdapter().getCount();
		// A null last item is the add tile and is not counted. For example, two photos plus the
		// tile give a count of 3 and a result of 2. With no null tile every item counts.
		return grid.getAdapter().getItem(n - 1) == null ? n - 1 : n;
	}

	static void sendPost(FeedsPostActivity post, String text) {
		type(post, R.id.editEmojicon, text);
		click(post, R.id.actionbar_right);
		// Finishing shows only that the compose screen accepted the post; the upload is checked
		// separately through held.
		assertTrue(post.isFinishing());
	}

	/** The feed the server holds with this text, once it has it. */
	Data.Feed held(String content) {
		// The wait ends only at exactly one match, so a post stored twice keeps the count off 1.
		waitFor("the post " + content, () -> FeedsEndpoints.feedsWithContent(server, content).size() == 1);
		return FeedsEndpoints.feedsWithContent(server, content).get(0);
	}

	/** The view of a tree that shows this text, or null. */
	static View viewWithText(View root, String text) {
		// Depth-first search in pre-order: the root is tested before its children, and the first
		// match wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// The instanceof test is part of the loop condition, so a leaf view ends the loop before
		// any cast.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void aClassPostWithEmojiTagAndTwoPhotosIsPostedWithItsPhotos() throws Exception {
		File p1 = addPhoto("Camera", "p1", 30);
		File p2 = addPhoto("Camera", "p2", 20);
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = FeedsTest.openFeeds(main, 0);
		waitFor("the class feeds", () -> FeedsTest.guids(classPage).size() == 10);
		waitForRequests();
		// Three cells means the camera plus two photos; cells 1 and 2 are the two photos.
		FeedsPostActivity post = composeForClass(main, 3, 1, 2);
		assertEquals(2, composed(post));

		type(post, R.id.editEmojicon, "今天的手工课");
		// The emoji and tag buttons are searched for inside the post_type panel rather than in the
		// whole activity.
		click(post.findViewById(R.id.post_type), R.id.ib_emoji);
		Fragment emoji = post.getSupportFragmentManager().findFragmentById(R.id.emojicons);
		GridView emojis = (GridView) ((ViewPager) emoji.getView().findViewById(R.id.emojis_pager)).getChildAt(0);
		// Clicks position 0 on the first page of the emoji pager.
		emojis.performItemClick(null, 0, 0); // 😄
		String text = ((TextView) post.findViewById(R.id.editEmojicon)).getText().toString();
		assertTrue(text, text.contains("今天的手工课") && text.contains("\uD83D\uDE04"));
		click(post.findViewById(R.id.post_type), R.id.ib_tag);
		Fragment tags = post.getSupportFragmentManager().findFragmentById(R.id.emojitag);
		GridView tagGrid = (GridView) tags.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
		tap(tagGrid, 0); // 户外活动
		click(post, R.id.actionbar_right);
		assertTrue(post.isFinishing());

		Data.Feed feed = held(text);
		assertEquals("第一次户外活动", feed.dynatag);
		assertEquals(2, feed.attachinfo.size());
		// the picker lists the newest first
		assertArrayEquals(Files.readAllBytes(p2.toPath()), server.getFile(feed.attachinfo.get(0).url));
		assertArrayEquals(Files.readAllBytes(p1.toPath()), server.getFile(feed.attachinfo.get(1).url));
		// The newest feed comes first, so the server's copy must replace the list's head.
		waitFor("the post listed from the server", () -> feed.guid.equals(FeedsTest.guids(classPage).get(0)));
		View row = FeedsTest.row(classPage, feed.guid);
		assertEquals(text, shown(row, R.id.feeds_text_content));
		// A hidden progress bar shows this row as a feed from the server, not a pending upload.
		assertEquals(View.GONE, row.findViewById(R.id.feeds_send_progressbar).getVisibility());
		AdapterView<?> photos = (AdapterView<?>) row.findViewById(R.id.feeds_content_gridview);
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void aPostToOneBabyFromThePostButtonOrTheGrowthRecord() throws Exception {
		addPhoto("Camera", "p1", 30);
		MainActivity main = loginAsTeacher();
		FeedsListFragment babyPage = FeedsTest.openFeeds(main, 1);
		TeacherPostToActivity to = postButton(main, false);
		// Position 1 of the baby list chooses a single baby instead of the class.
		tap((ListView) to.findViewById(R.id.baby_list), 1); // 刘一诺
		returnResult(main, to);
		FeedsPostActivity post = follow(main, FeedsPostActivity.class);
		assertEquals("刘一诺", ((TextView) post.findViewById(R.id.post_to)).getText().toString());
		pick(post, 2, 1);
		// after the one photo, the add tile shows the add picture
		GridView chosen = (GridView) post.findViewById(R.id.image_selected);
		waitFor("the photo", () -> ((ImageView) chosen.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		// The cell after the one photo is the add tile, showing the post_addpic drawable.
		assertEquals(R.drawable.post_addpic, shadowOf(((ImageView) chosen.getChildAt(1)).getDrawable()).getCreatedFromResId());
		sendPost(post, "一诺的画");
		Data.Feed feed = held("一诺的画");
		assertEquals(1, feed.dtype);
		// The baby chosen by the tap, as the server stores it.
		assertEquals(2002, feed.baobaouid);
		assertEquals(1, feed.attachinfo.size());
		waitFor("the post on the babies' page", () -> FeedsTest.guids(babyPage).contains(feed.guid));

		click(main, R.id.main_bottom_home);
		main.findViewById(R.id.grow_record).performClick();
		GrowthRecordActivity record = follow(main, GrowthRecordActivity.class);
		ListView babies = (ListView) record.findViewById(R.id.list);
		// The growth record lists one row per baby once its data has arrived.
		waitFor("the babies' photo tasks", () -> babies.getAdapter() != null && babies.getAdapter().getCount() == 3);
		tap(babies, 0); // 王子涵, not finished
		post = follow(record, FeedsPostActivity.class);
		assertEquals("王子涵", ((TextView) post.findViewById(R.id.post_to)).getText().toString());
		pick(post, 2, 1);
		sendPost(post, "子涵的照片");
		// The baby tapped in the growth record, a different uid from the one chosen with the post
		// button.
		assertEquals(2001, held("子涵的照片").baobaouid);
	}

	@Test
	public void twoPostsSentInTheSameSecondAreBothPosted() throws Exception {
		addPhoto("Camera", "p1", 30);
		MainActivity main = loginAsTeacher();
		FeedsTest.openFeeds(main, 0);
		// Both compose screens are opened before either is sent, so the two sends follow each
		// other at once. Each post must still be held exactly once.
		FeedsPostActivity first = composeForClass(main, 2, 1);
		FeedsPostActivity second = composeForClass(main, 2, 1);
		sendPost(first, "上午的课");
		sendPost(second, "下午的课");
		held("上午的课");
		held("下午的课");
	}

	@Test
	public void aNewTagIsAddedAndCarriedButAnEmptyOneIsRefused() throws Exception {
		addPhoto("Camera", "p1", 30);
		MainActivity main = loginAsTeacher();
		FeedsTest.openFeeds(main, 0);
		FeedsPostActivity post = composeForClass(main, 2, 1);
		click(post.findViewById(R.id.post_type), R.id.ib_tag);
		Fragment tags = post.getSupportFragmentManager().findFragmentById(R.id.emojitag);
		((CheckBox) tags.getView().findViewById(R.id.tag_first)).performClick(); // not "第一次"
		GridView tagGrid = (GridView) tags.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
		// Position 5 of the tag grid opens the screen for adding a new tag.
		tap(tagGrid, 5); // 添加标签
		FeedsAddTagActivity add = follow(post, FeedsAddTagActivity.class);
		assertNull(viewWithText(add.getWindow().getDecorView(), text(R.string.post_type_tag_default)));
		// A tag made only of spaces is refused with a hint toast, and the screen stays open.
		type(add, R.id.new_tag, "  ");
		click(add, R.id.btn_use);
		assertEquals(text(R.string.add_tag_hint), toast());
		assertFalse(add.isFinishing());
		type(add, R.id.new_tag, "春游");
		click(add, R.id.btn_use);
		returnResult(post, add);
		sendPost(post, "去公园春游");
		assertEquals("春游", held("去公园春游").dynatag);
	}

	@Test
	public void aGalleryPostTakesManyPhotosAtOnce() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// g1 is 59 minutes old and g12 is 48, so the picker's newest-first order runs from g12
			// to g1.
			addPhoto("Camera", "g" + i, 60 - i);
		}
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = FeedsTest.openFeeds(main, 0);
		TeacherPostToActivity to = postButton(main, true);
		click(to, R.id.class_container);
		returnResult(main, to);
		AllPicBrowserActivity gallery = follow(main, AllPicBrowserActivity.class);
		GridView grid = pickerGrid(gallery, 12); // no camera cell
		for (int i = 0; i < 12; i++) {
			tap(grid, i);
		}
		// In gallery mode the picker's send button is labelled as the post action itself.
		assertEquals(text(R.string.post_action), ((TextView) gallery.findViewById(R.id.btn_chat_pic_send)).getText());
		click(gallery, R.id.btn_chat_pic_send);
		assertTrue(gallery.isFinishing());
		waitFor("the gallery post", () -> {
			// Locked on the server because its data is being changed from other threads.
			synchronized (server) {
				for (Data.Feed f : server.getData().feeds) {
					// A gallery post is recognised as the feed with ispl 1 and all 12 photos.
					if (f.ispl == 1 && f.attachinfo.size() == 12) {
						return true;
					}
				}
				return false;
			}
		});
		waitFor("listed", () -> ((Feeds) FeedsTest.adapterOf(classPage).getItem(0)).attachinfo.size() == 12
				&& ((Feeds) FeedsTest.adapterOf(classPage).getItem(0)).ispl == 1);
	}

	@Test
	public void photosArePickedFromAlbumsPreviewedUnselectedAndLimitedToNine() throws Exception {
		for (int i = 1; i <= 9; i++) {
			// c9 is the newest. s1, 100 minutes old, is older than all of them, so in the
			// all-photos grid cell 1 is c9, cell 9 is c1 and cell 10 is s1.
			addPhoto("Camera", "c" + i, 60 - i);
		}
		File shot = addPhoto("Screenshots", "s1", 100);
		MainActivity main = loginAsTeacher();
		FeedsTest.openFeeds(main, 0);
		TeacherPostToActivity to = postButton(main, false);
		click(to, R.id.class_container);
		returnResult(main, to);
		FeedsPostActivity post = follow(main, FeedsPostActivity.class);
		AllPicBrowserActivity picker = follow(post, AllPicBrowserActivity.class);
		GridView grid = pickerGrid(picker, 11); // the camera cell and 10 photos
		for (int i = 1; i <= 10; i++) {
			tap(grid, i);
		}
		// The tenth tap passes the limit of nine, and the toast names that limit.
		assertEquals(String.format(text(R.string.image_beyong_limit), 9), toast());
		// Cell 9 is c1, so unselecting it leaves 8 of 9.
		tap(grid, 9); // unselected again
		assertEquals(String.format(text(R.string.images_preview), 8, 9), previewLabel(picker));

		// another album
		click(picker, R.id.image_dir_open);
		ListView albums = (ListView) picker.findViewById(R.id.lv_chat_album);
		tap(albums, viewWithTextIndex(albums, "Screenshots"));
		// The Screenshots album holds only s1, in cell 0, with no camera cell.
		grid = pickerGrid(picker, 1);
		tap(grid, 0);
		assertEquals(String.format(text(R.string.images_preview), 9, 9), previewLabel(picker));

		// the preview pager: the ninth photo unselected, then used
		click(picker, R.id.image_select_preview);
		assertEquals("1/9", shown(picker, R.id.tv_picture_preview_title));
		ViewPager pager = (ViewPager) picker.findViewById(R.id.galleryViewPager_image_viewer);
		assertEquals(9, pager.getAdapter().getCount());
		// Position 8 is the ninth photo selected, s1, which the final check shows was left out.
		pager.setCurrentItem(8);
		click(picker, R.id.cb_picture_preview_select);
		click(picker, R.id.btn_use);
		returnResult(post, picker);
		assertEquals(8, composed(post));

		// the compose screen's own preview: one more unselected
		tap((GridView) post.findViewById(R.id.image_selected), 0);
		AllPicBrowserActivity again = follow(post, AllPicBrowserActivity.class);
		assertEquals("1/8", shown(again, R.id.tv_picture_preview_title));
		click(again, R.id.cb_picture_preview_select);
		click(again, R.id.btn_use);
		returnResult(post, again);
		assertEquals(7, composed(post));
		sendPost(post, "七张照片");
		Data.Feed feed = held("七张照片");
		assertEquals(7, feed.attachinfo.size());
		for (Data.Photo p : feed.attachinfo) {
			// No uploaded photo may match the screenshot, so the photo unselected in the pager
			// really was left out.
			assertFalse(Arrays.equals(Files.readAllBytes(shot.toPath()), server.getFile(p.url)));
		}
	}

	@Test
	public void manyAlbumsSharingTheirTimesOpenNewestFirst() throws Exception {
		for (int i = 0; i < 32; i++) {
			ContentValues v = new ContentValues();
			// Each row sits in its own directory A0 to A31, so there are 32 albums. No file exists
			// at any of these paths.
			v.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/A" + i + "/p.png");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			v.put(MediaStore.Images.Media.SIZE, 100);
			// i % 2 alternates the times, so 16 albums share each of two timestamps.
			v.put(MediaStore.Images.Media.DATE_MODIFIED, 1700000000 + i % 2);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		MainActivity main = loginAsTeacher();
		FeedsTest.openFeeds(main, 0);
		TeacherPostToActivity to = postButton(main, true);
		click(to, R.id.class_container);
		returnResult(main, to);
		AllPicBrowserActivity gallery = follow(main, AllPicBrowserActivity.class);
		pickerGrid(gallery, 32);
		click(gallery, R.id.image_dir_open);
		AdapterView<?> albums = (AdapterView<?>) gallery.findViewById(R.id.lv_chat_album);
		// One row more than the 32 directories. Positions 1 to 32 are the directory albums.
		assertEquals(33, albums.getAdapter().getCount());
		// The newer timestamp comes first and the older one last, even though the times are
		// shared.
		assertEquals(1700000001, ((AlbumBean) albums.getAdapter().getItem(1)).getDate());
		assertEquals(1700000000, ((AlbumBean) albums.getAdapter().getItem(32)).getDate());
	}

	@Test
	public void aComposedPostOutlivesARotation() throws Exception {
		addPhoto("Camera", "p1", 30);
		MainActivity main = loginAsTeacher();
		FeedsTest.openFeeds(main, 0);
		TeacherPostToActivity to = postButton(main, false);
		click(to, R.id.class_container);
		returnResult(main, to);
		// Built from the intent main started, so that the controller can recreate this compose
		// screen.
		ActivityController<FeedsPostActivity> c = Robolectric.buildActivity(FeedsPostActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		pick(c.get(), 2, 1);
		type(c.get(), R.id.editEmojicon, "转屏前写的");
		FeedsPostActivity post = c.recreate().get();
		// On recreation the compose screen must not start the picker again.
		assertNull("the picker opened again", shadowOf(post).getNextStartedActivity());
		assertEquals("转屏前写的", shown(post, R.id.editEmojicon));
		assertEquals(1, composed(post));
	}

	@Test
	public void theSchoolIsChosenAndShownInThePostToChooser() throws Exception {
		MainActivity main = loginAsTeacher();
		FeedsPostToActivity.start(main, new PostToParam(3, 0, 501, 301, false));
		FeedsPostToActivity to = follow(main, FeedsPostToActivity.class);
		View school = to.findViewById(R.id.post_school);
		assertEquals(text(R.string.feeds_list_school), shown(school, R.id.post_to));
		assertEquals(View.VISIBLE, school.findViewById(R.id.checked).getVisibility());
		click(to, R.id.post_school);
		assertTrue(to.isFinishing());
		// The chosen target comes back as a serializable extra under key_post_to.
		assertEquals(3, ((PostToParam) shadowOf(to).getResultIntent().getSerializableExtra("key_post_to")).dtype);
	}

	static String previewLabel(AllPicBrowserActivity picker) {
		return ((TextView) picker.findViewById(R.id.image_select_preview)).getText().toString();
	}

	/** The position of the row of a list showing this text. */
	static int viewWithTextIndex(ListView list, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (viewWithText(list.getChildAt(i), text) != null) {
				// Child indexes count from the first visible row, so the first visible position is
				// added to give the adapter position.
				return list.getFirstVisiblePosition() + i;
			}
		}
		// Only the rows laid out on screen are searched.
		throw new AssertionError(text + " not listed");
	}

	/** The status the task list shows for the post with this text. */
	static String taskStatus(FeedsTaskActivity tasks, String content) {
		ListView list = (ListView) tasks.findViewById(R.id.list);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (content.equals(((Feeds) list.getAdapter().getItem(i)).content)) {
				// Returns "?" when the row is scrolled off screen and has no child view. A null
				// return means the post is not in the list at all.
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				return row == null ? "?" : ((TextView) row.findViewById(R.id.progress)).getText().toString();
			}
		}
		return null;
	}

	/** The action of the task list's dialog for the post with this text. */
	static void taskAction(FeedsTaskActivity tasks, String content, int which) {
		ListView list = (ListView) tasks.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (content.equals(((Feeds) list.getAdapter().getItem(i)).content)) {
				tap(list, i);
				// Item index 1 stands for a different action depending on the task's state, as the
				// calls below show.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(content + " not in the task list");
	}

	@Test
	public void withTheServerDownPostsFailAndAreResentRetriedCancelledOrDeleted() throws Exception {
		addPhoto("Camera", "p1", 30);
		addPhoto("Camera", "p2", 20);
		addPhoto("Camera", "p3", 10);
		MainActivity main = loginAsTeacher();
		FeedsListFragment classPage = FeedsTest.openFeeds(main, 0);
		waitFor("the class feeds", () -> FeedsTest.guids(classPage).size() == 10);
		// Kept so that the restarted server can listen at the same address the app already uses.
		int port = server.getPort();
		server.stop();
		for (String text : new String[] { "第一条", "第二条", "第三条" }) {
			// Four cells are the camera and three photos; each post takes cell 1.
			sendPost(composeForClass(main, 4, 1), text);
		}
		List<Object> pending = new ArrayList<Object>();
		for (int i = 0; i < 3; i++) {
			pending.add(((Feeds) FeedsTest.adapterOf(classPage).getItem(i)).content);
		}
		// Pending posts lead the list, with the newest on top.
		assertEquals(Arrays.asList("第三条", "第二条", "第一条"), pending);

		FeedsFragment feedsTab = (FeedsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_bbg);
		feedsTab.getView().findViewById(R.id.post_progress).performClick();
		FeedsTaskActivity tasks = follow(main, FeedsTaskActivity.class);
		assertEquals(text(R.string.post_progress), taskStatus(tasks, "第三条"));
		taskAction(tasks, "第三条", 1); // 取消上传, while it waits to be tried again
		waitFor("the third cancelled", () -> taskStatus(tasks, "第三条") == null);
		waitFor("and gone from the list", () -> !pendingContents(classPage).contains("第三条"));

		// The app keeps retrying, so the test polls every 500 ms for up to 90 s until both
		// remaining posts show as failed.
		long end = System.currentTimeMillis() + 90000;
		while (!(text(R.string.post_failed).equals(taskStatus(tasks, "第一条"))
				&& text(R.string.post_failed).equals(taskStatus(tasks, "第二条")))) {
			assertTrue("the posts did not fail", System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
		assertNull("the cancelled post came back", taskStatus(tasks, "第三条"));

		BbqServer stopped = server;
		server = BbqServer.start(port);
		// The new server is started on the old port and given the stopped server through
		// resumeFrom.
		server.resumeFrom(stopped);
		taskAction(tasks, "第一条", 1); // 重发
		assertEquals(1, held("第一条").attachinfo.size());
		waitFor("the first shown as posted", () -> text(R.string.post_success).equals(taskStatus(tasks, "第一条")));
		taskAction(tasks, "第一条", 1); // 删除记录
		waitFor("the record deleted", () -> taskStatus(tasks, "第一条") == null);

		// the list's retry button on the second
		View row = rowOfPending(classPage, "第二条");
		assertEquals(View.VISIBLE, row.findViewById(R.id.feeds_send_failed_view).getVisibility());
		row.findViewById(R.id.feeds_send_failed_view).performClick();
		Data.Feed second = held("第二条");
		waitFor("the second listed from the server", () -> FeedsTest.guids(classPage).contains(second.guid));
		// The cancelled post never reached the server, even after it came back up.
		assertTrue(FeedsEndpoints.feedsWithContent(server, "第三条").isEmpty());
	}

	static List<String> pendingContents(FeedsListFragment f) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < FeedsTest.adapterOf(f).getCount(); i++) {
			Feeds feeds = (Feeds) FeedsTest.adapterOf(f).getItem(i);
			// Only rows from the local upload queue (FROM_TASK) count; rows from the server are
			// skipped.
			if (feeds.from == Feeds.FROM_TASK) {
				list.add(feeds.content);
			}
		}
		return list;
	}

	static View rowOfPending(FeedsListFragment f, String content) {
		int i = pendingContents(f).indexOf(content);
		assertTrue(content + " not pending", i >= 0);
		return FeedsTest.rowAt(FeedsTest.listOf(f), i + FeedsTest.listOf(f).getHeaderViewsCount());
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		// Idles the main looper after the click so that any activity started or dialog shown is
		// ready for the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
