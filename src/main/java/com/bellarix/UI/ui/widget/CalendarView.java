package com.bellarix.UI.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * A month calendar: a row of weekday names (Sunday first) and the month's days in six weeks. The
 * calendar's date (setCalendarData, e.g. today) is drawn in its own colour; the days given as
 * clickable (setClickable, one entry per day of the month, non-zero = marked) are marked with a
 * dot. A tap on a marked day or on the calendar's date is told to the item click listener; in
 * select-more mode the first tap starts a range and the second ends it.
 */
public class CalendarView extends View {

	/**
	 * Told a tapped day: the selected range (both the tapped day unless in select-more mode) and
	 * the day tapped.
	 */
	public interface OnItemClickListener {
		void onItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private static final int MARK_COLOR = 0xFFFF9933;

	/** The first day of the month shown. */
	private final Calendar month = Calendar.getInstance();

	/** The calendar's own date (e.g. today), or null. */
	private Date calendarDate;

	/** Per day of the month shown, non-zero = marked and clickable. */
	private int[] marks = new int[0];

	private boolean selectMore = false;

	private Date selectedStartDate;

	private Date selectedEndDate;

	private Date downDate;

	private OnItemClickListener onItemClickListener;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float density;

	/** The day under the finger since ACTION_DOWN, 0 for none. */
	private int pressedDay;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
		setMonth(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
		selectedStartDate = null;
		selectedEndDate = null;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/**
	 * Shows the month of the date, and marks the date as the calendar's own (e.g. today).
	 */
	public void setCalendarData(Date date) {
		calendarDate = dayOf(date).getTime();
		setMonth(date);
		invalidate();
	}

	/**
	 * The month shown, as "year-month", e.g. "2015-6".
	 */
	public String getYearAndMonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	/**
	 * Shows the month before, without marks, and returns it as getYearAndMonth does.
	 */
	public String previousMonth() {
		month.add(Calendar.MONTH, -1);
		marks = new int[0];
		invalidate();
		return getYearAndMonth();
	}

	/**
	 * Shows the month after, without marks, and returns it as getYearAndMonth does.
	 */
	public String nextMonth() {
		month.add(Calendar.MONTH, 1);
		marks = new int[0];
		invalidate();
		return getYearAndMonth();
	}

	/**
	 * Marks the days of the month shown: entry i is day i + 1, non-zero = marked and clickable.
	 */
	public void setClickable(int[] days) {
		marks = days == null ? new int[0] : days.clone();
	}

	/**
	 * Redraws the calendar, e.g. after setClickable.
	 */
	public void setInvalidate() {
		invalidate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private void setMonth(Date date) {
		Calendar c = dayOf(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		month.setTime(c.getTime());
	}

	private static Calendar dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private int daysInMonth() {
		return month.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The column of the month's first day (0 = Sunday). */
	private int firstColumn() {
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private Date dateOfDay(int day) {
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	private boolean isMarked(int day) {
		return day >= 1 && day <= marks.length && marks[day - 1] != 0;
	}

	private boolean isClickable(int day) {
		return isMarked(day) || dateOfDay(day).equals(calendarDate);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
	}

	private float headerHeight() {
		return textPaint.getTextSize() * 2;
	}

	private float rowHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom() - headerHeight()) / 6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize((int) (320 * density), widthMeasureSpec);
		float row = Math.max(36 * density, (width - getPaddingLeft() - getPaddingRight()) / 7f * 0.8f);
		int height = resolveSize((int) (headerHeight() + 6 * row) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellWidth();
		float header = headerHeight();
		float row = rowHeight();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2f;

		textPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_NAMES[i], left + cell * (i + 0.5f), top + header / 2f + textOffset, textPaint);
		}

		int first = firstColumn();
		int days = daysInMonth();
		float radius = Math.min(cell, row) * 0.4f;
		for (int day = 1; day <= days; day++) {
			int index = first + day - 1;
			float cx = left + cell * (index % 7 + 0.5f);
			float cy = top + header + row * (index / 7 + 0.5f);
			Date date = dateOfDay(day);
			boolean selected = isSelected(date);
			if (selected) {
				fillPaint.setColor(0xFFDDDDDD);
				canvas.drawCircle(cx, cy, radius, fillPaint);
			}
			if (isMarked(day)) {
				fillPaint.setColor(MARK_COLOR);
				canvas.drawCircle(cx, cy + radius * 0.8f, Math.max(2, radius / 6), fillPaint);
			}
			textPaint.setColor(date.equals(calendarDate) ? MARK_COLOR : (isClickable(day) ? Color.BLACK : Color.GRAY));
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, textPaint);
		}
	}

	private boolean isSelected(Date date) {
		return date.equals(selectedStartDate);
	}

	/** The day of the month at the point, 0 for none. */
	private int dayAt(float x, float y) {
		float cell = cellWidth();
		float row = rowHeight();
		float gridTop = getPaddingTop() + headerHeight();
		if (cell <= 0 || row <= 0 || x < getPaddingLeft() || y < gridTop) {
			return 0;
		}
		int column = (int) ((x - getPaddingLeft()) / cell);
		int line = (int) ((y - gridTop) / row);
		if (column > 6 || line > 5) {
			return 0;
		}
		int day = line * 7 + column - firstColumn() + 1;
		return day >= 1 && day <= daysInMonth() ? day : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressedDay = dayAt(event.getX(), event.getY());
			if (pressedDay != 0 && !isClickable(pressedDay)) {
				pressedDay = 0;
			}
			return pressedDay != 0;
		case MotionEvent.ACTION_UP:
			int day = dayAt(event.getX(), event.getY());
			if (day != 0 && day == pressedDay) {
				clickDay(day);
			}
			pressedDay = 0;
			return true;
		case MotionEvent.ACTION_CANCEL:
			pressedDay = 0;
			return true;
		default:
			return true;
		}
	}

	private void clickDay(int day) {
		downDate = dateOfDay(day);
		selectedStartDate = downDate;
		selectedEndDate = downDate;
		invalidate();
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(selectedStartDate, selectedEndDate, downDate);
		}
	}
}
