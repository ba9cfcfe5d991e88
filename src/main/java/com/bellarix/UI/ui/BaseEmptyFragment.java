package com.bellarix.UI.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xlt.bbg.library.R;

/**
 * A fragment whose content view shares its place with the global load view: empty, load failed,
 * content and loading states (setEmptyState). btn_reload and empty_action go to the fragment's
 * onClick when the fragment is a View.OnClickListener.
 *
 * With lazyMode set (also by being hidden and shown), pager and hide()/show() visibility changes
 * call onFirstVisible() (once) and onVisible() when the fragment becomes visible, onInvisible() when
 * it is hidden.
 */
public class BaseEmptyFragment extends BaseFragment {

	protected static final int STATE_EMPTY = 1;
	protected static final int STATE_LOAD_FAIL = 2;
	protected static final int STATE_CONTENT = 3;
	protected static final int STATE_LOADING = 4;

	protected boolean lazyMode = false;
	private boolean firstVisible = true;

	private View contentView;
	private View loadView;
	private View loadFailView;
	private View emptyView;
	private View loadingView;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!lazyMode) {
			return;
		}
		if (isVisibleToUser) {
			if (firstVisible) {
				firstVisible = false;
				onFirstVisible();
			}
			onVisible();
		} else {
			onInvisible();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		lazyMode = true;
		super.onHiddenChanged(hidden);
	}

	protected void onFirstVisible() {
	}

	protected void onVisible() {
	}

	protected void onInvisible() {
	}

	/**
	 * Puts the global load view beside content, in content's parent, shown in its place for
	 * every state but STATE_CONTENT.
	 */
	protected void setupEmptyView(View content) {
		if (content == null || getActivity() == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) content.getParent();
		if (loadView != null && loadView.getParent() != null) {
			((ViewGroup) loadView.getParent()).removeView(loadView);
		}
		contentView = content;
		loadView = LayoutInflater.from(getActivity()).inflate(R.layout.global_load_view, parent, false);
		loadFailView = loadView.findViewById(R.id.load_fail_view);
		emptyView = loadView.findViewById(R.id.content_empty_view);
		loadingView = loadView.findViewById(R.id.loading_view);
		if (this instanceof View.OnClickListener) {
			View.OnClickListener listener = (View.OnClickListener) this;
			loadView.findViewById(R.id.btn_reload).setOnClickListener(listener);
			loadView.findViewById(R.id.empty_action).setOnClickListener(listener);
		}
		loadView.setVisibility(View.GONE);
		parent.addView(loadView);
	}

	/** One of STATE_EMPTY, STATE_LOAD_FAIL, STATE_CONTENT, STATE_LOADING. */
	protected void setEmptyState(int state) {
		if (contentView == null) {
			return;
		}
		boolean content = state == STATE_CONTENT;
		contentView.setVisibility(content ? View.VISIBLE : View.GONE);
		loadView.setVisibility(content ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
		loadFailView.setVisibility(state == STATE_LOAD_FAIL ? View.VISIBLE : View.GONE);
		loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
	}
}
