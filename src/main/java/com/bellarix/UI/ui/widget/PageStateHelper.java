/*
 * Switches a page between its real content and a shared container that shows an empty, error,
 * loading or plain state panel. The constructor looks up the panels inside the container, wires
 * the reload and empty-action clicks, and leaves the page in the content state. After that,
 * callers drive the page through showState with one of the STATE_ constants. The protected setters
 * change texts and colors on the panels without changing which one is visible.
 */
package com.bellarix.UI.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xlt.bbg.library.R;

public class PageStateHelper {
	public final static int STATE_EMPTY = 1;

	public final static int STATE_ERROR = 2;

	public final static int STATE_CONTENT = 3;

	public final static int STATE_LOADING = 4;
	
	public final static int STATE_NETWORK = 5;

	private View contentView;

	private View stateContainer;

	private View loadFailView;

	private View emptyView;

	private Button reloadButton;

	private View loadingView;

	private TextView loadingText;

	private TextView emptyHint;

	/**
	 * stateContainer must be non-null and must contain views with the load-fail, empty, reload,
	 * empty-action, loading and loading-text ids, or the lookups and casts here fail. contentView
	 * may be null, because every showState branch checks it before use.
	 */
	public PageStateHelper(View contentView, View stateContainer, View.OnClickListener reloadListener, View.OnClickListener emptyListener) {
		this.contentView = contentView;
		
		if (this.stateContainer == null) {
			this.stateContainer = stateContainer;
			
			loadFailView = this.stateContainer.findViewById(R.id.load_fail_view);
			emptyView = this.stateContainer.findViewById(R.id.content_empty_view);
			reloadButton = (Button) this.stateContainer.findViewById(R.id.btn_reload);
			reloadButton.setOnClickListener(reloadListener);
			this.stateContainer.findViewById(R.id.empty_action).setOnClickListener(emptyListener);

			loadingView = this.stateContainer.findViewById(R.id.loading_view);
			loadingText = (TextView) this.stateContainer.findViewById(R.id.loading_text);
			emptyHint = (TextView) this.stateContainer.findViewById(R.id.empty_hint);
		}

		showState(STATE_CONTENT);
	}

	/**
	 * Uses INVISIBLE, so the panels keep their layout space, unlike showState which uses GONE;
	 * contentView is left as it is.
	 */
	public void hideStateViews() {
		emptyView.setVisibility(View.INVISIBLE);
		stateContainer.setVisibility(View.INVISIBLE);
		loadFailView.setVisibility(View.INVISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Every branch sets each panel, so the result does not depend on the previous state. A value
	 * that is not one of the constants matches no case and changes nothing.
	 */
	public void showState(int state) {
		switch (state) {
		case STATE_EMPTY:
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			stateContainer.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
			hideLoading();
			break;
		case STATE_ERROR:
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			stateContainer.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.VISIBLE);
			hideLoading();
			break;
		case STATE_CONTENT:
			if (contentView != null)
				contentView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			stateContainer.setVisibility(View.GONE);
			loadFailView.setVisibility(View.GONE);
			hideLoading();
			break;
		case STATE_LOADING:
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			stateContainer.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
			showLoading();
			break;
		// The container is shown with its empty, error and loading panels all hidden, so only
		// whatever else the container holds stays visible.
		case STATE_NETWORK:
			if (contentView != null)
				contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			stateContainer.setVisibility(View.VISIBLE);
			loadFailView.setVisibility(View.GONE);
			hideLoading();
			break;
		}
	}
	
	protected void onStateHidden() {
		
	}
	protected void onContentShown() {
		
	}
	
	
	/**
	 * A positive id shows the hint with that text. Zero or a negative value hides it, so
	 * setEmptyHint(0) removes the hint line.
	 */
	public void setEmptyHint(int stringId) {
		if (emptyHint != null){
			if(stringId > 0){
				emptyHint.setVisibility(View.VISIBLE);
				emptyHint.setText(stringId);
			}
			else{
				emptyHint.setVisibility(View.GONE);
			}
		}
	}

	protected void setLoadingText(String text) {
		if (loadingText != null)
			loadingText.setText(text);
	}
	

	protected void setLoadingTextColor(int color) {
		if (loadingText != null)
			loadingText.setTextColor(color);
	}

	protected void setReloadText(String text) {
		if (reloadButton != null)
			reloadButton.setText(text);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	protected void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * A null view is ignored.
	 */
	protected void hideView(final View v) {
		if (v == null)
			return;
		v.clearAnimation();
		v.setVisibility(View.GONE);
	}
}
