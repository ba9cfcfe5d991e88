package com.bellarix.UI.ui;

import android.support.v4.app.Fragment;

/**
 * Base fragment. With lazyLoad set (by the factory methods, before the fragment is attached),
 * onLazyLoad() runs at every change of the fragment's visibility in a pager; the subclasses check
 * getUserVisibleHint() and their views there, and call it themselves once their views exist.
 */
public class BaseFragment extends Fragment {

	protected boolean lazyLoad = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (lazyLoad) {
			onLazyLoad();
		}
	}

	/** Hook for loading when the fragment is (or becomes) visible. */
	protected void onLazyLoad() {
	}
}
