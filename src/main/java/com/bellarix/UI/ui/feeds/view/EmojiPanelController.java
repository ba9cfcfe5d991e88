/*
 * Swaps a chat-style input area between the soft keyboard and an emoji panel by watching the
 * height of a resizable layout. Each onResize judges whether the keyboard is up from the new and
 * old heights and from baseHeight, the height recorded at the first shrink. It then resizes the
 * top container and posts a task to show or restore the emoji views. A tap on the emoji button
 * while the keyboard is up sets showEmojiAfterHide and hides the keyboard, so the next growth
 * brings up the emoji panel instead of calling the KeyboardListener.
 */
package com.bellarix.UI.ui.feeds.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bellarix.UI.ui.widget.ResizeRelativeLayout;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.xlt.bbg.library.R;

import java.util.Timer;
import java.util.TimerTask;

public class EmojiPanelController implements View.OnClickListener, ResizeRelativeLayout.OnResizeListener {

	private InputMethodManager inputMethodManager;
	private Button emojiButton;
	private View emojiPanel;
	private View inputPanel;
	private ResizeRelativeLayout resizeLayout;
	private View emojiContainer;
	public EmojiconEditText editText;
	private View emojiTopContainer;
	/**
	 * Set once, by the first resize read as keyboard-hidden, to that height minus the minimum
	 * emoji panel height; after that it caps the top container so the emoji panel below keeps at
	 * least that minimum.
	 */
	private int keyboardHeight;

	private KeyboardListener listener;

	public EmojiPanelController(View rootView) {
		editText = (EmojiconEditText) rootView.findViewById(R.id.et_content);
		inputMethodManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 

		emojiButton = (Button)rootView.findViewById(R.id.ib_emoji);
		emojiButton.setOnClickListener(this);
		emojiPanel = rootView.findViewById(R.id.chat_emoji_panel);
		emojiPanel.setOnClickListener(this);
		inputPanel = rootView.findViewById(R.id.chat_input_panel);
		inputPanel.setOnClickListener(this);
		resizeLayout = (ResizeRelativeLayout) rootView.findViewById(R.id.input_container);
		emojiContainer = rootView.findViewById(R.id.emoji_container);
		resizeLayout.setOnResizeRelativeListener(this);
		emojiTopContainer = rootView.findViewById(R.id.emoji_top_container);
	}

	public interface KeyboardListener
	{
		void onKeyboardHidden();
	}


	/**
	 * Built with no Looper argument, so every posted task runs on the thread that created this
	 * controller.
	 */
	private Handler handler = new Handler();

	private Runnable showEmojiTask = new Runnable() {
		@Override
		public void run() {
			emojiContainer.setVisibility(View.VISIBLE);
			emojiContainer.requestLayout();

			// INVISIBLE rather than GONE keeps the panel's space reserved in the layout while the
			// keyboard is shown.
			emojiPanel.setVisibility(View.INVISIBLE);
		}
	};

	private Runnable restoreEmojiTask = new Runnable() {
		@Override
		public void run() {
			showEmojiAfterHide = false;
			emojiPanel.setVisibility(View.VISIBLE);
			emojiContainer.requestLayout();
		}
	};

	private Runnable emojiContainerTask = new Runnable(){

		@Override
		public void run() {
			emojiPanel.setVisibility(View.GONE);
			emojiContainer.setVisibility(View.VISIBLE);
		}
	};

	public void showEmojiContainer(){
		handler.post(emojiContainerTask);
	}

	private Runnable showKeyboardTask = new Runnable() {

		@Override
		public void run() {
			emojiPanel.setVisibility(View.GONE);
			emojiContainer.setVisibility(View.VISIBLE);

			editText.requestFocus();
			showSoftInputDelayed(editText);
		}
	};

	public void showKeyboard()
	{
		handler.post(showKeyboardTask);
	}

	public void closeEmojiContainer(){
		emojiContainer.setVisibility(View.GONE);
		hideSoftInput(editText);
	}

	/**
	 * Only VISIBLE counts; while the keyboard is up showEmojiTask leaves the panel INVISIBLE, so
	 * this returns false then.
	 */
	public boolean isEmojiPanelVisible()
	{
		return emojiPanel.getVisibility() == View.VISIBLE;
	}



	public void setListener(KeyboardListener listener) {
		this.listener = listener;
	}


	/**
	 * Written only by onResize and read by onClick, so it reflects the most recent resize.
	 */
	boolean keyboardVisible = false;
	@Override
	public void onResize(int w, int h, int oldw, int oldh) {
		keyboardVisible = false;

		// Example: a first shrink from 1600 to 900 stores 900; later heights at or below 900 still
		// count as keyboard-visible even when they grow, and a return to 1600 counts as hidden.
		if(h < oldh && oldh > 0 && baseHeight == 0) // 虚拟键盘出现
		{
			baseHeight = h;
		}

		if(h < oldh)
		{
			keyboardVisible = true;
		}
		else if(oldh == 0)
		{
			// An old height of 0 means the first layout pass, which says nothing about the
			// keyboard, so nothing changes.
			return;
		}
		else if (h <= baseHeight && baseHeight != 0) {
			keyboardVisible = true;
		}

		if(keyboardVisible)
		{
			ViewGroup.LayoutParams lp = emojiTopContainer.getLayoutParams();
			if( lp.height!= h || emojiContainer.getVisibility() != View.VISIBLE)
			{
				lp.height = h;
				emojiTopContainer.setLayoutParams(lp);

				handler.post(showEmojiTask);
			}

			emojiButton.setBackgroundResource(R.drawable.post_type_emoji);
		} 
		else{
			// Example: a first hidden height of 1600 and a minimum panel height of 300 px give
			// keyboardHeight 1300.
			if(keyboardHeight  == 0)
				keyboardHeight = h - emojiContainer.getResources().getDimensionPixelSize(R.dimen.feeds_min_emojipanel_height);

			// showEmojiAfterHide is set only by a tap on the emoji button, so a plain keyboard
			// dismissal reaches the listener instead.
			if(!showEmojiAfterHide)
			{
				if(listener != null)
				{
					listener.onKeyboardHidden();
				}
			}
			else {
				emojiButton.setBackgroundResource(R.drawable.post_type_keyboard);

				ViewGroup.LayoutParams lp = emojiTopContainer.getLayoutParams();
				if( lp.height > keyboardHeight)
				{
					lp.height = keyboardHeight;
					emojiTopContainer.setLayoutParams(lp);
				}

				handler.post(restoreEmojiTask);

				showEmojiAfterHide = false;
			}
		}
	}

	private boolean showEmojiAfterHide = false;
	public int baseHeight = 0;

	/**
	 * The show call runs 100 ms later on the Timer's own thread, not the handler's thread, and
	 * each call starts a new Timer, cancelled once the show has run so its thread ends.
	 */
	protected void showSoftInputDelayed(final EditText input) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(input, 0);
				timer.cancel();
			}
		}, 100);
	}

	protected void hideSoftInput(View v)
	{
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_emoji)
		{
			// While the keyboard is up the tap only hides it; the emoji panel appears in the
			// onResize call that follows, because showEmojiAfterHide is now true.
			if (keyboardVisible ) {
				showEmojiAfterHide = true;
				hideSoftInput(editText);
			} else {
				showSoftInputDelayed(editText);
			}
			
			if(!editText.hasFocus())
			{
				editText.requestFocus();
			}
		}
	}
}
