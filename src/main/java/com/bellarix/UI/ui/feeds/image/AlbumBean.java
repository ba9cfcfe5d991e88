package com.bellarix.UI.ui.feeds.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 相册对象
 */
public class AlbumBean implements Parcelable {
	
	/**
	 * Android needs this CREATOR to rebuild an AlbumBean from a Parcel. Both methods delegate to
	 * the Parcel constructor or to a plain array.
	 */
	public static final Parcelable.Creator<AlbumBean> CREATOR = new Parcelable.Creator<AlbumBean>() {
		@Override
		public AlbumBean createFromParcel(Parcel source) {
			return createBean(source);
		}
		
		@Override
		public AlbumBean[] newArray(int size) {
			return createArray(size);
		}
		
		public AlbumBean createBean(Parcel source) {
			return new AlbumBean(source);
		}
		
		public AlbumBean[] createArray(int size) {
			return new AlbumBean[size];
		}
	};
	
	/** 相册缩略图 */
	private String path;
	
	/** 相册名 */
	private String title;
	
	/** 相册日期 */
	private long date;
	
	/** 图片集合 */
	private ArrayList<ImageBean> images;
	
	/**
	 * A new album starts with an empty image list. setImages can still replace it with null.
	 */
	public AlbumBean() {
		super();
		images = new ArrayList<ImageBean>();
	}
	
	/**
	 * Fields are read in the same order writeToParcel writes them: path, title, date, images. Any
	 * change to one side must be made on the other. The images are loaded with this class's class
	 * loader.
	 */
	public AlbumBean(Parcel source) {
		this.path = source.readString();
		this.title = source.readString();
		this.date = source.readLong();
		this.images = source.readArrayList(AlbumBean.class.getClassLoader());
	}
	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return the images
	 */
	public ArrayList<ImageBean> getImages() {
		return images;
	}
	
	/**
	 * @param images
	 *            the images to set
	 */
	public void setImages(ArrayList<ImageBean> images) {
		this.images = images;
	}
	
	/**
	 * @return the date
	 */
	public long getDate() {
		return date;
	}
	
	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(long date) {
		this.date = date;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(title);
		dest.writeLong(date);
		dest.writeList(images);
	}
	
}
