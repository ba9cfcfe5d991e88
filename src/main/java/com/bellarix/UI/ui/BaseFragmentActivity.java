/*
 * Base activity that builds a shared action bar from resource ids returned by overridable hooks.
 * It registers itself with the application's activity list on create, removes itself on destroy,
 * and reports resume and pause to StatService. It also offers a lazily built modal progress dialog
 * and soft-keyboard helpers. The finished flag, set by finish() or onDestroy(), stops the dialog
 * from being shown or dismissed once the activity is closing.
 */
package com.bellarix.UI.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.XltbgApplication;
import com.tencent.stat.StatService;
import com.xlt.bbg.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragmentActivity extends FragmentActivity {
	private ProgressDialog progressDialog;
	/**
	 * Set to true by finish() and onDestroy() and never reset, so a closing activity stays marked
	 * until it is gone.
	 */
	protected boolean finished = false;
	protected TextView rightTextView;
	protected ImageView rightImageView;
	protected TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar is looked up now, so it is set up only if a content view containing
		// R.id.action_bar already exists; otherwise initActionBar returns without changes.
		initActionBar();
		XltbgApplication.getInstance().addActivity(this);
	}
	
	/**
	 * The title is set only for a positive id. The right slot prefers text over image: text id 0
	 * with image id 5 shows the image and hides the text.
	 */
	protected void initActionBar(){
		View actionBar = findViewById(R.id.action_bar);
		if(actionBar == null)
			return;

		int titleResId = getTitleResId();
		if(titleResId > 0){
			titleView = (TextView) actionBar.findViewById(R.id.actionbar_title);
			titleView.setText(titleResId);
		}
		
		
		int rightResId = getRightTextResId();
		// Both right views are looked up whenever the bar exists, even with no positive id, so
		// subclasses can still use the fields.
		rightTextView = (TextView) actionBar.findViewById(R.id.actionbar_right_text);
		rightImageView = (ImageView) actionBar.findViewById(R.id.actionbar_right_image);
		if(rightResId > 0){
			rightImageView.setVisibility(View.INVISIBLE);
			rightTextView.setVisibility(View.VISIBLE);
			rightTextView.setText(rightResId);
		}else{
			rightResId = getRightImageResId();
			if(rightResId > 0){
				rightImageView.setVisibility(View.VISIBLE);
				rightTextView.setVisibility(View.INVISIBLE);
				rightImageView.setImageResource(rightResId);
			}
		}
		// By now rightResId holds either the text id or the image id. The click handler is
		// attached only when one of them is positive.
		if(rightResId > 0){
			actionBar.findViewById(R.id.actionbar_right).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onRightClick(v);
				}
			});
		}
		
		int backIconId = getBackResId();
		if(backIconId > 0){
			ImageView backView = (ImageView) actionBar.findViewById(R.id.actionbar_back);
			backView.setImageResource(backIconId);
			backView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackClick();
				}
			});
		}else{
			// INVISIBLE keeps the back icon's layout space, so the title does not shift.
			actionBar.findViewById(R.id.actionbar_back).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Returning 0 or less leaves the layout's title text and keeps titleView null.
	 */
	protected int getTitleResId() {
		return R.string.app_name;
	}

	protected int getRightTextResId() {
		return 0;
	}

	protected int getRightImageResId() {
		return 0;
	};

	protected void onRightClick(View v){
		
	}
	
	protected void onBackClick() {
		finish();
	}

	protected int getBackResId() {
		return R.drawable.actionbar_back_btn;
	}
	

	public void onResume(){
		super.onResume();
		StatService.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}


	@Override
	protected void onDestroy() {
		finished = true;
		XltbgApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		finished = true;
		super.finish();
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * One non-cancelable dialog is reused until dismissProgress clears the field.
	 */
	private ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}

		return progressDialog;
	}

	public void showProgress(int resId) {
		if (isFinished())
			return;

		getProgressDialog().setCancelable(false);
		getProgressDialog().setMessage(getText(resId));
		getProgressDialog().show();
	}

	public void dismissProgress() {
		if (isFinished() || progressDialog == null)
			return;

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog.setProgress(0);
		}

		// Clearing the field makes the next showProgress build a fresh dialog.
		progressDialog = null;
	}

	protected void showSoftInputDelayed(final EditText edittext) {
		// The task fires once after 100 ms on the Timer's own thread, then cancels the Timer so
		// its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)edittext.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
				timer.cancel();
			}
		}, 100);
	}

	protected void hideSoftInput(View view) {
		((InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE)))
		.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * No-op hook that subclasses can override.
	 */
	public void onValueChanged(int messageId, int value) {
		// to override
	}
}
