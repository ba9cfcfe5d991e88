/*
 * Shows one picture full screen and returns it to the caller either as ACTION_USE with its path or
 * as ACTION_CANCEL. onCreate resolves picturePath from EXTRA_FROM, reading either a direct path
 * extra or a content URI converted to a path; with no path, it shows a toast and finishes. The use
 * button returns the path, with the caller's intent data, as RESULT_OK. Back, whether from the
 * layout or the back key, first deletes the file when it was given by path.
 */
package com.bellarix.UI.ui.feeds.image;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.util.BitmapUtil;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.Logger;
import com.bellarix.UI.util.StorageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.io.File;

import org.apache.http.util.TextUtils;

/**
 * @title 图片预览Activity
 */
public final class PicturePreviewActivity extends BaseFragmentActivity implements OnClickListener {

	public static final String EXTRA_PATH = "path";
	public static final String EXTRA_ACTION = "action";

	public static final String EXTRA_FROM = "from";
	public static final int FROM_URI = 0;
	public static final int FROM_PATH = 1;

	public static final int ACTION_CANCEL = 0; // 取消
	public static final int ACTION_USE = 1; // 采用

	private ImageView previewImage;
	private Button useButton;
	private String picturePath;
	private Bitmap bitmap;
	/**
	 * Starts false and is flipped by the checkbox or by its surrounding layout.
	 */
	private boolean isOriginal = false;
	private CheckBox originalCheckBox;
	private RelativeLayout backLayout;
	private RelativeLayout originalLayout;
	private ProgressBar progressBar;
	/**
	 * -1 when the extra is missing, which leaves picturePath null so initViews closes the screen.
	 */
	private int fromSource;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0x0f) {
				progressBar.setVisibility(View.GONE);
				Intent data = new Intent();
				data.setData(getIntent().getData());
				data.putExtra(PicturePreviewActivity.EXTRA_PATH, picturePath);
				data.putExtra(EXTRA_ACTION, ACTION_USE);
				setResult(RESULT_OK, data);
				finish();
			} else if (msg.what == 0xff) {
				progressBar.setVisibility(View.GONE);
				showBitmap(picturePath);
			}
		};
	};

	/**
	 * Makes loadTask alternate: the first run decodes, and every later run only sends the finish
	 * message.
	 */
	private boolean firstLoad = true;

	private Runnable loadTask = new Runnable() {

		@Override
		public void run() {
			if (firstLoad) {
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// Decodes at roughly screen size; a null result makes showBitmap show a toast and
				// close the screen.
				bitmap = BitmapUtil.decodeSampled(picturePath, width, height);
				Message msg = new Message();
				msg.what = 0xff;
				handler.sendMessage(msg);
				// Cleared after the message is sent, so the next run takes the finish branch.
				firstLoad = false;
			} else {
				Message msg = new Message();
				msg.what = 0x0f;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.prev_back) {
			// Only path-sourced files are deleted before the cancel result is returned.
			deleteTempFile();
			Intent data = new Intent();
			data.putExtra(EXTRA_ACTION, ACTION_CANCEL);
			setResult(RESULT_CANCELED, data);
			finish();
		} else if (v.getId() == R.id.preview_cb) {
			// The checkbox toggles its own check mark, so only the flag needs flipping here.
			isOriginal = !isOriginal;
		} else if (v.getId() == R.id.preview_relayout_original) {
			isOriginal = !isOriginal;
			// The layout tap must also flip the checkbox to keep it in step with the flag.
			originalCheckBox.setChecked(isOriginal);
		} else if (v.getId() == R.id.btn_use) {
			progressBar.setVisibility(View.GONE);
			Intent data = new Intent();
			// Returns the caller's original URI alongside the resolved path.
			data.setData(getIntent().getData());
			data.putExtra(PicturePreviewActivity.EXTRA_PATH, picturePath);
			data.putExtra(EXTRA_ACTION, ACTION_USE);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only deletes; super then handles the key, and since no result was set, the caller
			// gets RESULT_CANCELED without data.
			deleteTempFile();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pic_preview);

		fromSource = getIntent().getIntExtra(EXTRA_FROM, -1);
		// Any other value leaves picturePath null.
		if (fromSource == FROM_PATH)
			picturePath = getIntent().getStringExtra(EXTRA_PATH);
		else if (fromSource == FROM_URI)
			picturePath = BitmapUtil.getPathFromUri(this, getIntent().getData());
		initViews();
	}

	private String getOutputPath() {
		// Copies the picture to a new .jpg in the app's storage directory and falls back to the
		// source path when the copy fails.
		File outdir = StorageUtil.getDirectory(this, "baobao");
		File outfile = new File(outdir, StorageUtil.createFileName(".jpg"));
		if (BitmapUtil.copyImage(picturePath, outfile)) {
			return outfile.getAbsolutePath();
		} else {
			return picturePath;
		}
	}

	private void initViews() {
		// This TextUtils.isEmpty treats both null and an empty string as empty.
		if (TextUtils.isEmpty(picturePath)) {
			Toast.makeText(this, R.string.image_sel_image_fail, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Logger.debug("preview " + picturePath);
		previewImage = (ImageView) findViewById(R.id.image);
		useButton = (Button) findViewById(R.id.btn_use);
		originalCheckBox = (CheckBox) findViewById(R.id.preview_cb);
		originalCheckBox.setOnClickListener(this);
		backLayout = (RelativeLayout) findViewById(R.id.prev_back);
		backLayout.setOnClickListener(this);
		originalLayout = (RelativeLayout) findViewById(R.id.preview_relayout_original);
		originalLayout.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.compress_progressbar);
		useButton.setOnClickListener(this);
		ImageLoader.getInstance().displayImage("file://" + picturePath, previewImage, ImageOptions.previewOptions);
	}

	private void showBitmap(String path) {
		// A failed decode leaves bitmap null, which leads to a toast and closing the screen.
		if (bitmap != null) {
			previewImage.setImageBitmap(bitmap);
		} else {
			Toast.makeText(this, R.string.image_decode_fail, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void deleteTempFile() {
		// Files reached through a URI are left in place.
		if (fromSource == FROM_PATH)
			StorageUtil.deleteFile(new File(picturePath));
	}
}
