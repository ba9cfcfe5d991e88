/*
 * Picks images from the device's MediaStore and either hands the selection back to the caller or
 * posts it as a feed, depending on the EXTRA_FROM mode. A background task reads every supported
 * image, groups them into albums by parent folder and attaches thumbnails. On the main thread an
 * "all images" album is added at index 0, and the grid fragment is shown first. Grid, album list
 * and preview fragments take turns in one container, with back-stack entries. The fragments read
 * the mode, limit, original flag and the shared selectedImages list through the FragmentHost
 * getters. Camera capture runs through PhotoPicker, then a separate preview screen, and returns
 * through onActivityResult.
 */
package com.bellarix.UI.ui.feeds.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bellarix.UI.server.FeedsApi;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.MultiMediaItem;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.util.BitmapUtil;
import com.bellarix.UI.util.StorageUtil;
import com.bellarix.UI.util.ToastUtil;
import com.bellarix.UI.util.photo.PhotoPicker;
import com.xlt.bbg.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the host and callback target for the grid, album and preview fragments and for
 * PhotoPicker, so all fragments share this activity's selection and settings.
 */
public class AllPicBrowserActivity extends BaseFragmentActivity implements AllPicFragment.ItemActionListener,
        AllPicFragment.FragmentHost, AllPicFragment.SendListener, PhotoPicker.PhotoPickerListener {

    /**
     * Values for EXTRA_FROM; a missing extra means FROM_BROWSER, and any other value falls through
     * to the path-list branch of finishWithResult.
     */
    public static final int FROM_BROWSER = 0;// 图片浏览
    public static final int FROM_POST = 1;// 动态发布
    public static final int FROM_PREVIEW = 2;// 预览
    public static final String EXTRA_FROM = "com.bellarix.UI.ui.feeds.image.from";
    public static final String EXTRA_MAX = "com.bellarix.UI.ui.feeds.image.max";
    public static final String EXTRA_ORIGINAL = "com.bellarix.UI.ui.feeds.image_original";
    public static final String EXTRA_PREVIEW_POS = "com.bellarix.UI.ui.feeds.image.preview_pos";
    public static final String EXTRA_POST_TO = "com.bellarix.UI.ui.feeds.image.postto";

    /**
     * Used both ways: the preview mode reads its starting selection from it, and results put
     * either an ImageBean list or a plain path list under it, depending on the mode.
     */
    public static final String EXTRA_SELECTED_PATH = "key_selected_path";
    private static final String TAG = "pic";
    /**
     * Request codes told apart in onActivityResult: capture is followed by a preview of the new
     * photo.
     */
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_PREVIEW = 1003;

    /**
     * Set once in onCreate from the intent; the fragments read it through getMode.
     */
    public int fromType;
    public int maxCount;
    public PostToParam postToParam;
    /**
     * Stored under the "path" key in onSaveInstanceState and read back in onCreate only in
     * FROM_BROWSER mode.
     */
    private String currentPath;

    /**
     * Filled by LoadImagesTask.onPostExecute; this same list object becomes the image list of the
     * "all" album.
     */
    private ArrayList<ImageBean> images = new ArrayList<ImageBean>();
    /**
     * Replaced by the task's sorted albums once loading ends, with the "all" album inserted at
     * index 0; onItemAction and the album list index into it.
     */
    private ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();

    /**
     * Shared by reference with the fragments through getSelectedImages; clearSelection sets it to
     * null just before the activity finishes.
     */
    public ArrayList<ImageBean> selectedImages = new ArrayList<ImageBean>();
    private AllPicFragment allPicFragment;
    private PhotoPicker photoPicker;
    private LoadImagesTask loadImagesTask;
    public boolean original = false;

    /**
     * Opens the picker in post mode with room for 50 images and no original-size upload; onCreate
     * needs a valid postToParam in this mode.
     */
    public static void start(Context context, PostToParam postToParam) {
        Intent intent = new Intent(context, AllPicBrowserActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_FROM, FROM_POST);
        intent.putExtra(EXTRA_MAX, 50);
        intent.putExtra(EXTRA_ORIGINAL, false);// 不用原图
        intent.putExtra(EXTRA_POST_TO, postToParam);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_browser);

        // Reset on each creation; browser and preview modes then take the caller's flag, and post
        // mode keeps false.
        original = false;

        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra(EXTRA_FROM, FROM_BROWSER);
            // Without extras the mode is FROM_BROWSER and the limit is 9.
            maxCount = intent.getIntExtra(EXTRA_MAX, 9);
            if (fromType == FROM_BROWSER) {
                original = intent.getBooleanExtra(EXTRA_ORIGINAL, false);
                if (savedInstanceState != null) {
                    currentPath = savedInstanceState.getString("path");
                }
            } else if (fromType == FROM_PREVIEW) {
                // Preview mode always uses a limit of 9, whatever EXTRA_MAX held.
                maxCount = 9;
                selectedImages = intent.getParcelableArrayListExtra(EXTRA_SELECTED_PATH);
                int pos = intent.getIntExtra(EXTRA_PREVIEW_POS, 0);
                original = intent.getBooleanExtra(EXTRA_ORIGINAL, false);

                // Preview mode shows only the passed selection; the early return skips the grid
                // and the image load, so images and albums stay empty and allPicFragment stays
                // null here.
                PreviewFragment mPreviewFragment = PreviewFragment.newInstance(null);
                mPreviewFragment.setUseListener(this);
                mPreviewFragment.setStartPosition(pos);
                mPreviewFragment.setShowPageIndex(true);
                getSupportFragmentManager().beginTransaction()
                                           .add(R.id.fl_pic_browser_content, mPreviewFragment).commit();
                return;
            }

            postToParam = (PostToParam) intent.getSerializableExtra(EXTRA_POST_TO);
            // Post mode needs a target that reports itself valid; otherwise the user is told to
            // choose one and the activity is finished.
            if (FROM_POST == fromType && (postToParam == null || !postToParam.isValid())) {
                ToastUtil.makeText(this, R.string.post_to_select).show();
                finish();
            }
        }

        // Browser and post modes always start with an empty selection.
        selectedImages = new ArrayList<ImageBean>();

        allPicFragment = AllPicFragment.newInstance();
        allPicFragment.setItemListener(this);
        allPicFragment.setSendListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_pic_browser_content, allPicFragment).commit();

        // Loading runs off the main thread; the grid receives the "all" album when LoadImagesTask
        // completes.
        loadAllImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadImagesTask != null) {
            // Cancelling lets the task's row loop see isCancelled and return early; AsyncTask then
            // calls onCancelled instead of onPostExecute, so the detached grid is not touched.
            loadImagesTask.cancel(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAPTURE) {
                if (photoPicker != null) {
                    // Asks the media scanner to index the new photo so that later MediaStore
                    // queries include it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(photoPicker.getPhotoFile())));
                    // The captured file is shown in PicturePreviewActivity first; its answer
                    // returns as REQUEST_PREVIEW.
                    openPicturePreview(photoPicker.getPhotoFile());
                }
            } else if (requestCode == REQUEST_PREVIEW && data != null) {
                // ACTION_USE from the picture preview screen accepts the captured photo. It is added
                // to the current selection and returned at once, without going back to the grid.
                int action = data.getIntExtra(PicturePreviewActivity.EXTRA_ACTION, -1);
                // Any other action value leaves the activity open with the selection unchanged.
                if (action == PicturePreviewActivity.ACTION_USE) {
                    String path = data.getStringExtra(PicturePreviewActivity.EXTRA_PATH);
                    Intent intent = new Intent();
                    ArrayList<ImageBean> temp = new ArrayList<ImageBean>();
                    temp.addAll(selectedImages);

                    ImageBean bean = new ImageBean();
                    bean.setPath(path);
                    bean.setSelected(true);
                    // Times are in seconds to match the MediaStore DATE_ADDED and DATE_MODIFIED
                    // values used for loaded images.
                    bean.setModifyTime(System.currentTimeMillis() / 1000);
                    bean.setAddTime(System.currentTimeMillis() / 1000);

                    temp.add(bean);
                    intent.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, temp);
                    intent.putExtra(EXTRA_ORIGINAL, original);
                    setResult(RESULT_OK, intent);
                    // The result already holds a separate copy of the list, so clearing the
                    // selection here does not empty what is returned.
                    clearSelection();
                    finish();
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled or failed capture is reported to the picker so it can drop its pending
            // photo.
            if (REQUEST_CAPTURE == requestCode) {
                if (photoPicker != null) {
                    photoPicker.cancel();
                }
            }
        }
    }

    @Override
    public void onOpenCamera() {
        openCamera();
    }

    @Override
    public void onOpenAlbum() {
        showAlbumList();
    }

    /**
     * type indexes albums and position the tapped cell; in FROM_BROWSER mode the start is shifted
     * back by one, for example position 3 opens image 2, while other modes use the position as is.
     */
    @Override
    public void onItemAction(View navigation, int type, int position) {
        PreviewFragment mPreviewFragment = PreviewFragment.newInstance(null);
        mPreviewFragment.setUseListener(this);

        if (fromType == FROM_BROWSER) {
            mPreviewFragment.setStartPosition(position - 1);
        } else {
            mPreviewFragment.setStartPosition(position);

        }
        // Expects albums to be loaded already; type 0 is the "all" album.
        mPreviewFragment.loadAlbum(albums.get(type));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in,
                R.anim.push_right_out);
        transaction.replace(R.id.fl_pic_browser_content, mPreviewFragment);
        // Kept on the back stack so Back returns to the grid.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onPreview() {
        // Previewing with nothing selected only shows a toast.
        if (selectedImages == null || selectedImages.size() == 0) {
            Toast.makeText(this, R.string.image_select_nothing, Toast.LENGTH_SHORT).show();
        } else {
                // Unlike onItemAction no album is loaded, so the preview is built from the current
                // selection, starting at its first image.
                PreviewFragment mPreviewFragment = PreviewFragment.newInstance(null);
                mPreviewFragment.setUseListener(this);
                mPreviewFragment.setStartPosition(0);
                mPreviewFragment.setShowPageIndex(true);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in,
                        R.anim.push_right_out);
                transaction.replace(R.id.fl_pic_browser_content, mPreviewFragment);
                transaction.addToBackStack(null);
                transaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentPath != null) {
            outState.putString("path", currentPath);
        }

        if (photoPicker != null) {
            // Keeps a pending capture across process recreation; onRestoreInstanceState rebuilds
            // the picker from this state.
            photoPicker.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so fromType is already set; the picker is
        // rebuilt only in FROM_BROWSER mode.
        if (fromType == FROM_BROWSER) {
            photoPicker = new PhotoPicker(this, REQUEST_CAPTURE, this);
            photoPicker.restoreState(savedInstanceState);
        }
    }

    private void loadAllImages() {
        loadImagesTask = new LoadImagesTask();
        loadImagesTask.execute();
    }

    /**
     * Called only after any result list has been copied; afterwards getSelectedImages returns
     * null.
     */
    private void clearSelection() {
        selectedImages.clear();
        selectedImages = null;
    }

    private void showAlbum(AlbumBean bean, int position) {
        // Pops the album list off the back stack to reveal the grid, then switches the grid to the
        // chosen album.
        getSupportFragmentManager().popBackStack();
        allPicFragment.showAlbum(bean, position);
    }

    private void showAlbumList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AlbumFragment albumFragment = AlbumFragment.newInstance(null);
        albumFragment.setListener(new AlbumFragment.OnAlbumSelectListener() {

            @Override
            public void onAlbumSelected(int position) {
                Log.d(TAG, "onAlbumItemClick position = " + position + "  total size = " + albums.size());
                // Ignores taps whose position is past the end of the album list.
                if (albums != null && position < albums.size()) {
                    AlbumBean bean = albums.get(position);
                    showAlbum(bean, position);
                }
            }
        });
        // Passes the current albums list object; if this runs before loading ends, the list does
        // not yet hold the loaded albums.
        albumFragment.setAlbums(albums);
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in,
                R.anim.push_right_out);
        transaction.replace(R.id.fl_pic_browser_content, albumFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Queries images and then thumbnails in doInBackground; the results are handed to the
     * activity's fields only in onPostExecute on the main thread.
     */
    class LoadImagesTask extends AsyncTask<Void, Integer, List<ImageBean>> {

        /**
         * Written in doInBackground and read in onPostExecute; stays null if the background work
         * returned early.
         */
        private ArrayList<AlbumBean> loadedAlbums;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<ImageBean> doInBackground(Void... params) {
            // This local list shadows the activity's images field; only onPostExecute copies into
            // that field.
            ArrayList<ImageBean> images = null;
            Cursor cursor = null;
            Cursor thumbCursor = null;
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = getContentResolver();

            try {
                final String sortOrder = MediaStore.Images.Media.DATE_MODIFIED;
                String[] supportedMimeType = new String[] {"image/jpeg", "image/png", "image/jpg",
                                                           "image/x-ms-bmp", "image/vnd.wap.wbmp"};
                // The five placeholders match the five MIME types, and newest-modified rows come
                // first, so each album's first image is also its most recently modified.
                cursor = resolver.query(uri, null,
                        MediaStore.Images.Media.MIME_TYPE + " in ( ?,?,?,?,? ) ",
                        supportedMimeType,
                        sortOrder + " DESC");

                if (cursor == null) {
                    // A null result becomes an empty list in onPostExecute.
                    return null;
                }

                images = new ArrayList<ImageBean>();

                // Maps MediaStore image ids to beans so the thumbnail rows can be joined to them
                // after this loop.
                HashMap<Integer, ImageBean> imageMap = new HashMap<Integer, ImageBean>();
                Map<String, AlbumBean> albumMap = new HashMap<String, AlbumBean>();

                ImageBean imageBean = null;
                String path = null;
                String fileName = null;
                long addTime = 0;
                long modifyTime = 0;
                int imageId = -1;
                int imageSize = -1;
                String dirPath = null;
                String coverPath = null;
                boolean needImage = false;

                while (cursor.moveToNext()) {

                    // 如果已经退出界面，取消列表加载操作
                    if (isCancelled()) {
                        // Checked on every row so a cancel in onDestroy stops a long scan quickly.
                        return null;
                    }

                    path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                    fileName = cursor.getString(cursor.getColumnIndex(Media.TITLE));

                    addTime = cursor.getLong(cursor.getColumnIndex(Media.DATE_ADDED));
                    modifyTime = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED));
                    imageId = cursor.getInt(cursor.getColumnIndex(Media._ID));
                    imageSize = cursor.getInt(cursor.getColumnIndex(Media.SIZE));

                    // 照片路径不存在或照片大小为空，不添加到列表
                    needImage = !TextUtils.isEmpty(path) && imageSize > 0;
                    if (!needImage) {
                        continue;
                    }
                    imageBean = new ImageBean();

                    imageBean.setImageId(imageId);
                    imageBean.setTitle(fileName);
                    imageBean.setAddTime(addTime);
                    imageBean.setSize(imageSize);
                    imageBean.setModifyTime(modifyTime);

                    // 图片原始路径
                    imageBean.setPath(path);
                    // The parent folder path is the album key, so all images in one folder share
                    // one AlbumBean.
                    dirPath = new File(path).getParent();
                    imageBean.setDirPath(dirPath);

                    if (!albumMap.containsKey(imageBean.getDirPath())) {
                        AlbumBean albumBean = new AlbumBean();
                        ArrayList<ImageBean> albumImages = new ArrayList<ImageBean>();
                        albumImages.add(imageBean);

                        // Thumbnails are attached only after this loop, so the cover is chosen
                        // before any setThumbPath call on this bean.
                        coverPath = TextUtils.isEmpty(imageBean.getThumbPath()) ? imageBean.getPath()
                                : imageBean.getThumbPath();
                        albumBean.setPath(coverPath);

                        dirPath = imageBean.getDirPath();
                        // Keeps the text after the last slash as the album title, for example
                        // "/sdcard/DCIM/Camera" gives "Camera".
                        dirPath = dirPath.substring(dirPath.lastIndexOf("/") + 1, dirPath.length());
                        albumBean.setTitle(dirPath);
                        albumBean.setImages(albumImages);
                        albumBean.setDate(imageBean.getModifyTime());

                        albumMap.put(imageBean.getDirPath(), albumBean);
                    } else {
                        AlbumBean albumBean = albumMap.get(imageBean.getDirPath());
                        // An album's date is the latest modify time of its images; with rows
                        // newest first the first image already holds it, and max keeps it right in
                        // any order.
                        albumBean.setDate(Math.max(albumBean.getDate(), imageBean.getModifyTime()));
                        albumBean.getImages().add(imageBean);
                    }

                    images.add(imageBean);
                    imageMap.put(imageId, imageBean);
                }

                // Released before the thumbnail query; the outer finally also covers the early
                // returns above.
                if (cursor != null) {
                    cursor.close();
                }

                // 加载照片缩略图
                Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
                ContentResolver thumbResolver = getContentResolver();
                String thumbPath = null;
                int thumbId = -1;
                ImageBean thumbBean = null;
                try {
                    // If several thumbnail rows share an IMAGE_ID, the one read last sets the
                    // bean's thumbPath.
                    thumbCursor = thumbResolver.query(thumbUri,
                            new String[] {MediaStore.Images.Thumbnails.IMAGE_ID,
                                          MediaStore.Images.Thumbnails.DATA},
                            null, null,
                            MediaStore.Images.Thumbnails.IMAGE_ID + " ASC");

                    while (thumbCursor != null && thumbCursor.moveToNext()) {
                        thumbPath = thumbCursor.getString(thumbCursor
                                .getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                        thumbId = thumbCursor.getInt(thumbCursor
                                .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                        // Rows for images filtered out above have no entry in imageMap and are
                        // skipped.
                        if (thumbId > 0 && !TextUtils.isEmpty(thumbPath)) {
                            thumbBean = imageMap.get(thumbId);
                            if (thumbBean != null) {
                                thumbBean.setThumbPath(thumbPath);
                            }
                        }
                    }
                } finally {
                    if (thumbCursor != null) {
                        thumbCursor.close();
                    }
                }

                // onPostExecute hands these to the outer albums field on the main thread and
                // adds the "all" album to them.
                loadedAlbums = buildAlbums(albumMap);

                sortAlbums(loadedAlbums);

                return images;

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Copies every album out of the map into a list; a null map gives null.
         */
        private ArrayList buildAlbums(Map<String, AlbumBean> albumMap) {
            if (albumMap != null) {
                ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();
                Set<String> keys = albumMap.keySet();
                for (String key : keys) {
                    albums.add(albumMap.get(key));
                }
                return albums;
            }
            return null;
        }

        private void sortAlbums(ArrayList<AlbumBean> albums) {
            if (albums != null) {
                Collections.sort(albums, new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compare((AlbumBean) lhs, (AlbumBean) rhs);
                    }

                    public int compare(AlbumBean lhs, AlbumBean rhs) {
                        // Sorts newest first: for dates 100 and 200, comparing the 100-album to
                        // the 200-album returns 1, so the 200-album comes first.
                        return lhs.getDate() < rhs.getDate() ? 1 : lhs.getDate() == rhs.getDate() ? 0 : -1;
                    }
                });
            }
        }

        @Override
        protected void onPostExecute(List<ImageBean> result) {
            super.onPostExecute(result);
            // A null result, from a missing cursor, is treated as no images.
            List<ImageBean> images = result == null ? new ArrayList<ImageBean>() : result;

            AllPicBrowserActivity.this.images.clear();
            AllPicBrowserActivity.this.images.addAll(images);
            AlbumBean albumBean = null;
            // The "all" album cover is the first, newest image's thumbnail, or its file path when
            // it has none, or an empty string when there are no images.
            String defaultAlbumCover = AllPicBrowserActivity.this.images.size() > 0 ?
                    TextUtils.isEmpty(AllPicBrowserActivity.this.images.get(0).getThumbPath()) ?
                            AllPicBrowserActivity.this.images.get(0).getPath()
                            : AllPicBrowserActivity.this.images.get(0).getThumbPath()
                    : "";
            albumBean = new AlbumBean();
            // Shares the images field list itself rather than a copy.
            albumBean.setImages(AllPicBrowserActivity.this.images);
            albumBean.setTitle(getString(R.string.images_all));
            albumBean.setPath(defaultAlbumCover);

            // When doInBackground returned early, the existing albums list is kept and only the
            // "all" album is added to it.
            if (loadedAlbums != null) {
                albums = loadedAlbums;
            }
            // Index 0 is the "all" album, so position 0 in the album list and type 0 in
            // onItemAction mean all images.
            albums.add(0, albumBean);
            allPicFragment.showAlbum(albumBean, 0);

        }
    }

    @Override
    public void onSend(boolean original) {
        finishWithResult(original);
    }

    /**
     * 返回所有选择图片数据 考虑原图 做不同处理
     */
    private void finishWithResult(boolean original) {
        if (selectedImages == null || selectedImages.size() == 0) {
            Toast.makeText(this, R.string.image_select_nothing, Toast.LENGTH_SHORT).show();
        } else {
            Intent data = new Intent();
            // Browser and preview modes return a copy of the ImageBean list with the original
            // flag; post mode posts the feed; any other mode returns only file paths.
            if (fromType == FROM_BROWSER || FROM_PREVIEW == fromType) {
                ArrayList<ImageBean> temp = new ArrayList<ImageBean>();
                temp.addAll(selectedImages);
                data.putParcelableArrayListExtra(EXTRA_SELECTED_PATH, temp);
                data.putExtra(EXTRA_ORIGINAL, original);
            } else if (FROM_POST == fromType) {
                // postFeeds reads the original field, not the parameter of this method.
                postFeeds();
            } else {// 其他来源只返回照片路径列表
                ArrayList<String> selectedPaths = new ArrayList<String>();
                for (ImageBean bean : selectedImages) {
                    selectedPaths.add(bean.getPath());
                }
                data.putStringArrayListExtra(EXTRA_SELECTED_PATH, selectedPaths);
            }
            // A result is set in every branch, including post mode, where the intent carries no
            // extras.
            setResult(RESULT_OK, data);
            clearSelection();
            finish();
        }
    }

    private void postFeeds() {
        ArrayList<MultiMediaItem> attachInfo = new ArrayList<MultiMediaItem>();
        // Ends as the latest add time among the selected images, in seconds; for add times 1000
        // and 1500 it becomes 1500.
        long graphTime = 0l;
        // finishWithResult only calls this with a non-empty selection, and only in post mode,
        // where onCreate has checked postToParam.
        for (ImageBean imageItem : selectedImages) {
            attachInfo.add(new MultiMediaItem(imageItem));
            graphTime = Math.max(graphTime, imageItem.getAddTime());
        }

        Feeds feeds = new Feeds();
        feeds.ispl = 1;
        feeds.graphtime = graphTime;
        feeds.attachinfo = attachInfo;
        feeds.isUseOriginal = original;
        feeds.baobaouid = postToParam.bbId;
        feeds.classuid = postToParam.classId;
        feeds.schoolid = postToParam.schoolId;
        feeds.dtype = postToParam.dtype;
        FeedsApi.saveFeedsWithGroup(feeds);
    }

    private void openCamera() {

        // A new picker is made for each capture, with size limits of 720 by 1280; the photo comes
        // back as REQUEST_CAPTURE in onActivityResult.
        photoPicker = new PhotoPicker(this, REQUEST_CAPTURE, this);
        photoPicker.setMaxWidth(720);
        photoPicker.setMaxHeight(1280);
        photoPicker.takePhoto();
    }

    /**
     * Compresses each image into a new .jpg under the "baobao" storage directory and reports the
     * resulting paths to the listener on the main thread.
     */
    static class CompressTask extends AsyncTask<ArrayList<ImageBean>, Integer, ArrayList<String>> {
        private Context context;
        private CompressListener listener = null;

        CompressTask(Context context) {
            this.context = context;
        }

        public void setListener(CompressListener listener) {

            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onCompressStart();
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<ImageBean>... params) {

            // Only the first list argument is used; a null or empty list gives a null result to
            // onCompressSuccess.
            ArrayList<ImageBean> images = params.length > 0 ? params[0] : null;
            if (images == null || images.isEmpty())
                return null;

            ArrayList<String> paths = new ArrayList<String>();
            for (ImageBean image : images) {
                // One path is added per image, in input order, so the output lines up with the
                // input by index.
                paths.add(compressFile(image.getPath()));
                Log.d(TAG, "CompressTask doInBackground path = " + paths.get(paths.size() - 1));
            }

            return paths;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // When cancelled, AsyncTask calls this instead of onPostExecute, so the listener gets
            // onCompressCancel and no success call.
            if (listener != null)
                listener.onCompressCancel();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            Log.d(TAG, "CompressTask onPostExecurte  ");
            if (listener != null)
                listener.onCompressSuccess(result);

        }

        /**
         * Returns the new file's path when BitmapUtil.compress succeeds; otherwise it returns the
         * source path, so results can mix compressed and original files.
         */
        private String compressFile(String filePath) {
            File cacheDir = StorageUtil.getDirectory(context, "baobao");
            File destFile = new File(cacheDir, StorageUtil.createFileName(".jpg"));

            if (BitmapUtil.compress(filePath, destFile)) {
                return destFile.getAbsolutePath();
            }
            return filePath;
        }

        public static interface CompressListener {
            public void onCompressStart();

            public void onCompressSuccess(ArrayList<String> files);

            public void onCompressCancel();
        }

    }

    @Override
    public int getMode() {
        // Fragments get one of the FROM_ constants here to choose their layout and behavior.
        return fromType;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public ArrayList<ImageBean> getSelectedImages() {
        // Returns the live list, not a copy; it is null after clearSelection.
        return selectedImages;
    }

    @Override
    public boolean isOriginal() {
        return original;
    }

    @Override
    public void setOriginal(boolean original) {
        this.original = original;
    }

    @Override
    public void openPicturePreview(File file) {
        // FROM_PATH asks the preview screen to show the single file at EXTRA_PATH; its answer
        // arrives as REQUEST_PREVIEW.
        Intent intent = new Intent(this, PicturePreviewActivity.class);
        intent.putExtra(PicturePreviewActivity.EXTRA_FROM, PicturePreviewActivity.FROM_PATH);
        intent.putExtra(PicturePreviewActivity.EXTRA_PATH, file.getAbsolutePath());
        startActivityForResult(intent, REQUEST_PREVIEW);

    }

}
