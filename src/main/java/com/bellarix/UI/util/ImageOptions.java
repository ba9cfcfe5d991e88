package com.bellarix.UI.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.xlt.bbg.library.R;

import java.io.File;

/**
 * Display options of Universal Image Loader for each kind of picture, and the operations on its
 * caches (ImageLoader is initialised by the application).
 */
public class ImageOptions {

	// avatars of users and babies: cached in memory and on disk, a grey head until loaded
	public static final DisplayImageOptions avatarOptions = avatarBuilder().build();

	// pictures from the server
	public static final DisplayImageOptions defaultOptions = photoBuilder().build();
	public static final DisplayImageOptions FEED_PHOTO_MULTI = photoBuilder()
			.imageScaleType(ImageScaleType.EXACTLY).build();
	public static final DisplayImageOptions FEED_PHOTO_SINGLE = photoBuilder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	public static final DisplayImageOptions detailOptions = photoBuilder()
			.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();
	public static final DisplayImageOptions giftOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.gift_default_logo)
			.showImageForEmptyUri(R.drawable.gift_default_logo)
			.showImageOnFail(R.drawable.gift_default_logo)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	// pictures on the device (file:// uris): not copied to the disk cache
	public static final DisplayImageOptions localImageOptions = localBuilder().build();
	public static final DisplayImageOptions thumbnailOptions = localBuilder()
			.imageScaleType(ImageScaleType.EXACTLY).build();
	public static final DisplayImageOptions previewOptions = localBuilder()
			.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true).build();

	private static ImageOptions instance;

	public static synchronized ImageOptions getInstance() {
		if (instance == null) {
			instance = new ImageOptions();
		}
		return instance;
	}

	private static DisplayImageOptions.Builder avatarBuilder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.panda_head_gray)
				.showImageForEmptyUri(R.drawable.panda_head_gray)
				.showImageOnFail(R.drawable.panda_head_gray)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	private static DisplayImageOptions.Builder photoBuilder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading)
				.showImageForEmptyUri(R.drawable.image_failed)
				.showImageOnFail(R.drawable.image_failed)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	private static DisplayImageOptions.Builder localBuilder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loading)
				.showImageForEmptyUri(R.drawable.image_failed)
				.showImageOnFail(R.drawable.image_failed)
				.cacheInMemory(true).cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * Drops an avatar's address from the memory and disk caches before a new avatar is uploaded,
	 * so that the next display loads the new picture even when the server keeps the address.
	 */
	public void removeCachedAvatar(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (url == null || !loader.isInited()) {
			return;
		}
		MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
		DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
	}

	/** Empties the memory and disk caches. */
	public void clearCache() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			return;
		}
		loader.clearMemoryCache();
		loader.clearDiskCache();
	}

	/** Bytes of the pictures held by the disk cache (not its journal). */
	public long getCacheSize() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			return 0;
		}
		File dir = loader.getDiskCache().getDirectory();
		return FileSizeUtil.getFileSize(dir) - FileSizeUtil.getFileSize(new File(dir, "journal"));
	}
}
