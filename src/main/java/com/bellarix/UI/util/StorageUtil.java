package com.bellarix.UI.util;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Folders and names of the files the app writes (copies and compressed photos for upload).
 */
public class StorageUtil {

	private static final AtomicInteger sequence = new AtomicInteger();

	/**
	 * The folder subdir in the app's external files folder, or in its internal files folder when
	 * no external storage is mounted. It is created when missing.
	 */
	public static File getDirectory(Context context, String subdir) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, subdir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** A new file name from the current time, unique within the process, e.g. "IMG_20240101_120000_123_4.jpg". */
	public static String createFileName(String extension) {
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		return "IMG_" + time + "_" + sequence.incrementAndGet() + extension;
	}

	/** Deletes a file; true when it is gone afterwards. */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		return file.delete();
	}
}
