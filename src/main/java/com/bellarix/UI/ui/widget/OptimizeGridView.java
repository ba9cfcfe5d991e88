package com.bellarix.UI.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that shows all its rows (it takes the height they need instead of scrolling), so that it
 * can sit in a list row or a scroll view. Touches can be handed to listeners: one for touches on
 * an item, one for touches between or below the items; a listener's answer is whether the grid
 * takes the touch (false lets it go to the views around, e.g. the list row). Without a listener
 * the grid handles the touch itself (item clicks).
 */
public class OptimizeGridView extends GridView {

	/**
	 * A touch on no item.
	 */
	public interface OnTouchInvalidPositionListener {
		/**
		 * @param action the touch's action, e.g. MotionEvent.ACTION_UP
		 * @return whether the grid takes the touch
		 */
		boolean onTouchInvalidPosition(int action);
	}

	/**
	 * A touch on an item.
	 */
	public interface OnTouchItemListener {
		/**
		 * @param position the item touched
		 * @param action the touch's action, e.g. MotionEvent.ACTION_UP
		 * @return whether the grid takes the touch
		 */
		boolean onTouchItem(int position, int action);
	}

	private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

	private OnTouchItemListener onTouchItemListener;

	public OptimizeGridView(Context context) {
		super(context);
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptimizeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		onTouchInvalidPositionListener = listener;
	}

	public void setOnTouchItemListener(OnTouchItemListener listener) {
		onTouchItemListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As high as all rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == INVALID_POSITION) {
			if (onTouchInvalidPositionListener != null) {
				return onTouchInvalidPositionListener.onTouchInvalidPosition(action);
			}
		} else if (onTouchItemListener != null) {
			return onTouchItemListener.onTouchItem(position, action);
		}
		return super.onTouchEvent(ev);
	}
}
