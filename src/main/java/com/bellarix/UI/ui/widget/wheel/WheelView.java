package com.bellarix.UI.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bellarix.UI.ui.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items to pick one from: the current item sits in the middle band, with
 * some items above and below it. Dragging turns the wheel item by item, a tap on an item above or
 * below turns it to that item; each change of the current item is told to the changing listeners.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private static final int TEXT_SIZE_SP = 18;

	private static final int DEFAULT_WIDTH_DP = 100;

	private ArrayWheelAdapter<?> adapter;

	private int currentItem = 0;

	private int visibleItems = DEFAULT_VISIBLE_ITEMS;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint linePaint = new Paint();

	private final int itemHeight;

	private final int touchSlop;

	/** How far the items are dragged from their places, in pixels (down is positive). */
	private float offset;

	private float lastY;

	private float downY;

	private boolean dragging;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(Math.max(1, textSize / 12));
		itemHeight = (int) (textSize * 2.2f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Shows the adapter's items. The current item stays, unless the new items are fewer.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		offset = 0;
		invalidate();
	}

	/**
	 * How many items show at once (the current one in the middle).
	 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Turns the wheel to the item (kept within the items) and tells the changing listeners if it
	 * changed.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		offset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH_DP,
				getResources().getDisplayMetrics());
		int width = resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float half = itemHeight / 2f;
		canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY - half, linePaint);
		canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half, linePaint);

		int count = getItemsCount();
		int reach = visibleItems / 2 + 1;
		for (int i = currentItem - reach; i <= currentItem + reach; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			CharSequence text = adapter.getItemText(i);
			if (TextUtils.isEmpty(text)) {
				continue;
			}
			float itemCenter = centerY + (i - currentItem) * itemHeight + offset;
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			float baseline = itemCenter - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(text, 0, text.length(), centerX, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				drag(event.getY() - lastY);
			}
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				setCurrentItem(currentItem);
			} else {
				// A tap: turn to the item tapped.
				float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				setCurrentItem(currentItem + Math.round((event.getY() - centerY) / itemHeight));
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			setCurrentItem(currentItem);
			return true;
		default:
			return true;
		}
	}

	/**
	 * Moves the items by dy and turns the wheel one item for each half item passed, not past the
	 * first or last item.
	 */
	private void drag(float dy) {
		offset += dy;
		int count = getItemsCount();
		while (offset > itemHeight / 2f && currentItem > 0) {
			offset -= itemHeight;
			turnTo(currentItem - 1);
		}
		while (offset < -itemHeight / 2f && currentItem < count - 1) {
			offset += itemHeight;
			turnTo(currentItem + 1);
		}
		if ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0)) {
			offset = 0;
		}
		invalidate();
	}

	/** Like setCurrentItem, but keeps the drag offset. */
	private void turnTo(int index) {
		float keep = offset;
		setCurrentItem(index);
		offset = keep;
	}
}
