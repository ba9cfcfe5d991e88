package com.bellarix.UI.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtil {

	/** Longest side of a photo compressed for upload. */
	private static final int COMPRESS_MAX_SIDE = 1280;
	private static final int COMPRESS_QUALITY = 80;

	/**
	 * Decodes an image file scaled down by a power of two so that it is not much larger than
	 * reqWidth x reqHeight; null when it cannot be decoded.
	 */
	public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sample;
		}
		while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}

	/** The file path behind a file: or MediaStore content: uri, null when there is none. */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			Logger.error("BitmapUtil", "getPathFromUri " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/** Copies an image file unchanged; false when it cannot be read or written. */
	public static boolean copyImage(String srcPath, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Logger.error("BitmapUtil", "copyImage " + srcPath + ": " + e);
			dest.delete();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** Writes a smaller JPEG of an image for upload; false when it cannot be decoded or written. */
	public static boolean compress(String srcPath, File dest) {
		Bitmap bitmap = decodeSampled(srcPath, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
		if (bitmap == null) {
			return false;
		}
		try {
			saveBitmap(bitmap, dest, COMPRESS_QUALITY);
			return true;
		} catch (IOException e) {
			Logger.error("BitmapUtil", "compress " + srcPath + ": " + e);
			dest.delete();
			return false;
		} finally {
			bitmap.recycle();
		}
	}

	/** Writes a bitmap as a JPEG of the given quality (0-100). */
	public static void saveBitmap(Bitmap bitmap, File dest, int quality) throws IOException {
		OutputStream out = new FileOutputStream(dest);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot encode " + dest);
			}
			out.flush();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
