package com.bellarix.UI.util.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bellarix.UI.util.Logger;
import com.bellarix.UI.util.StorageUtil;

import java.io.File;

/**
 * Takes a photo with the camera app into a new file. The activity gets the camera's result under
 * the request code given here and reads the file through getPhotoFile(); cancel() drops the file
 * of a capture that did not happen. The pending file survives a recreation of the activity through
 * saveState/restoreState.
 */
public class PhotoPicker {

	public interface PhotoPickerListener {
		void openPicturePreview(File file);
	}

	private static final String STATE_PHOTO_PATH = "photo_picker_path";
	private static final String PHOTO_DIR = "camera";

	private final Activity activity;
	private final int requestCode;
	private final PhotoPickerListener listener;
	private int maxWidth;
	private int maxHeight;
	private File photoFile;

	public PhotoPicker(Activity activity, int requestCode, PhotoPickerListener listener) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.listener = listener;
	}

	/** The largest width wanted for the photo, in pixels. */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/** The largest height wanted for the photo, in pixels. */
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/** Opens the camera app, which writes the photo to a new file (see getPhotoFile()). */
	public void takePhoto() {
		File dir = StorageUtil.getDirectory(activity, PHOTO_DIR);
		photoFile = new File(dir, StorageUtil.createFileName(".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Logger.error("PhotoPicker", "no camera app: " + e);
			photoFile = null;
		}
	}

	/** The file of the last photo asked for, null when none is pending. */
	public File getPhotoFile() {
		return photoFile;
	}

	/** Drops the pending photo file after a cancelled capture. */
	public void cancel() {
		if (photoFile != null) {
			StorageUtil.deleteFile(photoFile);
			photoFile = null;
		}
	}

	public void saveState(Bundle outState) {
		if (photoFile != null) {
			outState.putString(STATE_PHOTO_PATH, photoFile.getAbsolutePath());
		}
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString(STATE_PHOTO_PATH);
			if (path != null) {
				photoFile = new File(path);
			}
		}
	}
}
