package com.bellarix.UI.ui.feeds.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 图片对象
 * <br/>
 * One picture of the device's media store, as AllPicBrowserActivity loads it. Times are in seconds,
 * like the MediaStore DATE_ADDED and DATE_MODIFIED columns. A type of -1 marks the camera cell that
 * AllPicFragment puts first in the grid.
 */
public class ImageBean implements Parcelable {

	public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
		@Override
		public ImageBean createFromParcel(Parcel source) {
			return new ImageBean(source);
		}

		@Override
		public ImageBean[] newArray(int size) {
			return new ImageBean[size];
		}
	};

	/** MediaStore id */
	private int imageId;

	/** 图片标题 */
	private String title;

	/** 图片路径 */
	private String path;

	/** 所在目录 */
	private String dirPath;

	/** 缩略图路径 */
	private String thumbPath;

	/** 加入时间（秒） */
	private long addTime;

	/** 修改时间（秒） */
	private long modifyTime;

	/** 大小（字节） */
	private int size;

	/** -1 为拍照项 */
	private int type;

	/** 是否选中 */
	private boolean selected;

	public ImageBean() {
		super();
	}

	/**
	 * Fields are read in the order writeToParcel writes them.
	 */
	public ImageBean(Parcel source) {
		this.imageId = source.readInt();
		this.title = source.readString();
		this.path = source.readString();
		this.dirPath = source.readString();
		this.thumbPath = source.readString();
		this.addTime = source.readLong();
		this.modifyTime = source.readLong();
		this.size = source.readInt();
		this.type = source.readInt();
		this.selected = source.readInt() == 1;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * When the picture was taken, in seconds: the file's modify time, or the time it was added to
	 * the media store when no modify time is known.
	 */
	public long getDateTaken() {
		return modifyTime > 0 ? modifyTime : addTime;
	}

	/**
	 * Shown when the path is empty: the thumbnail path.
	 */
	public String getFallbackPath() {
		return TextUtils.isEmpty(thumbPath) ? path : thumbPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(imageId);
		dest.writeString(title);
		dest.writeString(path);
		dest.writeString(dirPath);
		dest.writeString(thumbPath);
		dest.writeLong(addTime);
		dest.writeLong(modifyTime);
		dest.writeInt(size);
		dest.writeInt(type);
		dest.writeInt(selected ? 1 : 0);
	}
}
