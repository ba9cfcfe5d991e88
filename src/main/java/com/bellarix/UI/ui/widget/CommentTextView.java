package com.bellarix.UI.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView for a comment whose text holds links (LinkClickListener spans, e.g. a user's name). A
 * tap on a link runs that link; a tap or long press elsewhere goes to the view's own click and
 * long-click listeners as usual.
 */
public class CommentTextView extends TextView {

	/**
	 * A link in the comment text, drawn in the view's link colour without underline; onClick gets
	 * the CommentTextView.
	 */
	public static abstract class LinkClickListener extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/** The link pressed by the touch going on, or null. */
	private ClickableSpan pressedLink;

	public CommentTextView(Context context) {
		super(context);
	}

	public CommentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			pressedLink = linkAt(event.getX(), event.getY());
		}
		if (pressedLink != null) {
			if (action == MotionEvent.ACTION_UP) {
				ClickableSpan link = pressedLink;
				pressedLink = null;
				if (link == linkAt(event.getX(), event.getY())) {
					link.onClick(this);
				}
			} else if (action == MotionEvent.ACTION_CANCEL) {
				pressedLink = null;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private ClickableSpan linkAt(float x, float y) {
		Layout layout = getLayout();
		if (!(getText() instanceof Spanned) || layout == null) {
			return null;
		}
		int px = (int) x - getTotalPaddingLeft() + getScrollX();
		int py = (int) y - getTotalPaddingTop() + getScrollY();
		if (py < 0 || py > layout.getHeight()) {
			return null;
		}
		int line = layout.getLineForVertical(py);
		if (px < layout.getLineLeft(line) || px > layout.getLineRight(line)) {
			return null;
		}
		int offset = layout.getOffsetForHorizontal(line, px);
		ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
		return links.length > 0 ? links[0] : null;
	}
}
