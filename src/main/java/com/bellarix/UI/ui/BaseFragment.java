package com.bellarix.UI.ui;

import android.support.v4.app.Fragment;

/**
 * Base fragment. With lazyLoad set (by the factory methods, before the fragment is attached, or by
 * being hidden and shown), onLazyLoad() runs at every change of the fragment's visibility in a pager
 * or by hide()/show(); the subclasses check getUserVisibleHint() and their views there, and call it
 * themselves once their views exist.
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

	/** MainActivity's tabs come from its layout, where no factory sets the flags, and are hidden and shown. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		lazyLoad = true;
		setUserVisibleHint(!hidden);
	}

	/** Hook for loading when the fragment is (or becomes) visible. */
	protected void onLazyLoad() {
	}
}
