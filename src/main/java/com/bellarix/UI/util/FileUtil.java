package com.bellarix.UI.util;

import com.bellarix.UI.XltbgApplication;

import java.io.File;

/**
 * The avatar crop: the picker screen saves the cropped picture to this one file and the profile
 * screens upload it from there.
 */
public class FileUtil {

	private static final String AVATAR_DIR = "avatar";
	private static final String AVATAR_FILE = "avatar_crop.jpg";

	/** The avatar file; its folder exists. */
	public static File getAvatarFile() {
		return new File(StorageUtil.getDirectory(XltbgApplication.getContext(), AVATAR_DIR), AVATAR_FILE);
	}
}
