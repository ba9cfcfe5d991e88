/*
 * Shows a list of images full screen in a swipeable pager, starting at a given index, with a
 * "current/total" title. start packs the URI list and index into the intent; onCreate builds one
 * ImageView per URI up front and keeps the URI in the view's tag. ImageAdapter loads a view's
 * image when the pager creates its page and cancels and clears it when the page is destroyed.
 * Tapping any image or the back button finishes the activity.
 */
package com.bellarix.UI.ui.feeds.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailViewerActivity extends BaseFragmentActivity implements OnPageChangeListener, OnClickListener {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String EXTRA_CURRENT_IMAGE = "currentimage";

	private ViewPager viewPager;
	private ImageAdapter imageAdapter;
	private TextView pageTitle;

	public static void start(Context context, ArrayList<String> images, int currentImageIndex) {
		Intent intent = new Intent(context, ImageDetailViewerActivity.class);
		intent.putStringArrayListExtra(EXTRA_IMAGE_LIST, images);
		intent.putExtra(EXTRA_CURRENT_IMAGE, currentImageIndex);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_detail_viewer);

		// The list written by putStringArrayListExtra is an ArrayList, which is Serializable, so
		// reading it back this way works.
		List<String> images = (List<String>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		int currentIndex = getIntent().getIntExtra(EXTRA_CURRENT_IMAGE, 0);

		pageTitle = (TextView) findViewById(R.id.tv_picture_preview_title);
		findViewById(R.id.iv_picture_preview_back).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setOnPageChangeListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int i = 0;
		ArrayList<ImageView> views = new ArrayList<ImageView>(images.size());
		for (String image : images) {
			final ImageView view = new ImageView(this);
			view.setScaleType(ScaleType.FIT_CENTER);

			// Caps each view at the screen size; FIT_CENTER then scales the image to fit inside
			// it.
			view.setMaxWidth(dm.widthPixels);
			view.setMaxHeight(dm.heightPixels);

			// 负数id用于在onClick中识别图片点击
			view.setId((i + 1) * -1);
			view.setOnClickListener(this);
			// The tag carries the URI to instantiateItem, which loads it only when the page is
			// created.
			view.setTag(image);
			views.add(view);
			i++;
		}
		imageAdapter = new ImageAdapter(views);
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(currentIndex);

		// Set explicitly because starting on page 0 triggers no page change callback; for example,
		// index 2 of 5 images shows "3/5".
		pageTitle.setText(String.format("%d/%d", currentIndex + 1, imageAdapter.getCount()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A negative id can only come from an image view, so tapping any picture closes the
		// viewer.
		if (id == R.id.iv_picture_preview_back || id < 0) {
			finish();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Pager positions are zero based, so 1 is added for display.
		pageTitle.setText(String.format("%d/%d", position + 1, imageAdapter.getCount()));
	}

	public class ImageAdapter extends PagerAdapter {
		private ArrayList<ImageView> views;

		public ImageAdapter(ArrayList<ImageView> views) {
			super();
			this.views = views;
		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		@Override
		public void destroyItem(View viewGroup, int position, Object object) {
			// The views list keeps every ImageView for the activity's lifetime; destroying a page
			// only drops its drawable and stops a pending load from filling a detached view.
			final ImageView imageView = views.get(position);
			imageView.setImageDrawable(null);
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			((ViewPager) viewGroup).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// The view itself is returned as the page key, which is what the identity check in
			// isViewFromObject expects.
			ImageView v = views.get(position);
			((ViewPager) view).addView(v, 0);

			String uri = (String) v.getTag();
			// Reloads each time the page is created, because destroyItem cleared the drawable.
			ImageLoader.getInstance().displayImage(uri, v, ImageOptions.detailOptions);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
