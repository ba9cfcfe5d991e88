package com.bellarix.UI.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xlt.bbg.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run splash: three pages to swipe through. The button on the last page (splash_in) is the
 * only way on; its click goes to the host activity, which must be a View.OnClickListener.
 */
public class SplashDialog extends DialogFragment {

	private static final int[] PAGE_LAYOUTS = { R.layout.item_splash_01, R.layout.item_splash_02,
			R.layout.item_splash_03 };

	public static SplashDialog newInstance() {
		return new SplashDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialog);
		dialog.setContentView(R.layout.dialog_splash);
		// Neither back nor a tap outside closes it: the host waits for splash_in.
		setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
		final List<View> pages = new ArrayList<View>();
		for (int layout : PAGE_LAYOUTS) {
			pages.add(inflater.inflate(layout, pager, false));
		}
		pages.get(pages.size() - 1).findViewById(R.id.splash_in).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getActivity() instanceof View.OnClickListener) {
							((View.OnClickListener) getActivity()).onClick(v);
						}
					}
				});
		// All pages stay attached, so each one is built once.
		pager.setOffscreenPageLimit(pages.size() - 1);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		return dialog;
	}
}
