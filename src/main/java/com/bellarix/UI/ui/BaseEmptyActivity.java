/*
 * Overlays one shared load view on a subclass's content view and switches between content,
 * loading, empty, failure and idle displays. attachLoadView must run first: setState does nothing
 * until a content view is attached. attachLoadView inflates the load view once and adds it to the
 * content's parent. Subclasses override onReloadClick and onEmptyActionClick to react to the
 * reload and empty-action buttons.
 */
package com.bellarix.UI.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xlt.bbg.library.R;

public class BaseEmptyActivity extends BaseFragmentActivity {

	private View loadView;
	protected LayoutInflater inflater;
	private View loadFailView, emptyView;
	private Button reloadButton;

	private View contentView;
	// 载入动画
	private View loadingView;
	private TextView loadingText;
	private TextView emptyHintText;
	
	protected static final int STATE_EMPTY = 1;
	protected static final int STATE_LOAD_FAIL = 2;
	protected static final int STATE_CONTENT = 3;
	protected static final int STATE_LOADING = 4;
	protected static final int STATE_IDLE = 5;




	/**
	 * A null content does nothing. On a later call the already inflated view is removed from the
	 * content's parent before it is added again, so it is not added twice. With no parent it is
	 * inflated but never added, yet setState still changes its visibility.
	 */
	protected void attachLoadView(View content) {
		if (content == null) {
			return;
		}

		LayoutInflater inflater = getLayoutInflater();
		contentView = content;
		ViewGroup parentView = (ViewGroup) contentView.getParent();
		if (null == loadView) {
			// attachToRoot false takes layout params from the parent, and the explicit addView
			// below does the insertion.
			loadView = inflater.inflate(R.layout.global_load_view, parentView, false);
			loadFailView = loadView.findViewById(R.id.load_fail_view);

			emptyView = loadView.findViewById(R.id.content_empty_view);
			reloadButton = (Button) loadView.findViewById(R.id.btn_reload);
			reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReloadClick();
				}
			});

			loadView.findViewById(R.id.empty_action).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onEmptyActionClick();
				}
			});

			loadingView = loadView.findViewById(R.id.loading_view);
			loadingText = (TextView) loadView.findViewById(R.id.loading_text);
			emptyHintText = (TextView) loadView.findViewById(R.id.empty_hint);
		} else if (null != parentView) {
			parentView.removeView(loadView);
		}
		if (null != parentView) {
			parentView.addView(loadView);
		}
	}

	/**
	 * Each state sets all four views, and unknown values change nothing. The spinner shows only in
	 * STATE_LOADING. STATE_IDLE shows the overlay with neither the empty nor the failure view
	 * visible.
	 */
	protected void setState(int state) {
		if (contentView == null) {
			return;
		}

		switch (state) {
		case STATE_EMPTY:
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			loadView.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
			
			hideLoading();
			break;
		case STATE_LOAD_FAIL:
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			loadView.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.VISIBLE);
			
			hideLoading();
			break;
		case STATE_CONTENT:
			contentView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			loadView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.GONE);
			
			hideLoading();
			break;
		case STATE_LOADING:
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			loadView.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
			
			showLoading();
			break;
		case STATE_IDLE:
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			loadView.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
			
			hideLoading();
			break;
		}
	}
	
	protected void onEmptyActionClick() {
		
	}
	protected void onReloadClick() {
	}
	
	protected void setEmptyHint(int hint) {
		if (emptyHintText != null) {
			emptyHintText.setText(hint);
		}
	}
	
	protected void setLoadingText(String loadingInfo) {
		if (loadingText != null) {
			loadingText.setText(loadingInfo);
		}
	}
	
	/**
	 * Needs attachLoadView to have run, since loadingText is only set there.
	 */
	protected void setLoadingTextColor(int color) {
		loadingText.setTextColor(color);
	}

	protected void setReloadText(String refreshText) {
		if (reloadButton != null) {
			reloadButton.setText(refreshText);
		}
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs attachLoadView to have run, since loadingView is only set there.
	 */
	protected void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	
	/**
	 * Clears any running animation before hiding the view. A null view is ignored.
	 */
	protected void hideView(View view) {
		if (view != null) {
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}
}
