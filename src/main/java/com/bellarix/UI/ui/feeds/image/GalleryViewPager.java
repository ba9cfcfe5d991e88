/*
 * Subclasses ViewPager with only the two standard constructors, both passing straight to the
 * parent, so it pages exactly as ViewPager does.
 */
package com.bellarix.UI.ui.feeds.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager of the photo preview. */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
