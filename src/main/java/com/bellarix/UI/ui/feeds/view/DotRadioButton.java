package com.bellarix.UI.ui.feeds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * RadioButton that can show a red dot
 */
public class DotRadioButton extends RadioButton {
    
    private Paint dotPaint = new Paint();
    private boolean dot = false;
    
    public DotRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public DotRadioButton(Context context) {
        super(context);
    }
    
    @SuppressLint("NewApi")
    public DotRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Change the status of dot.
     * @param status true - show. false - hide.
     */
    public void setDot(boolean status) {
        // Redraws only when the state actually changes.
        if (dot != status) {
            dot = status;
            invalidate();
        }
    }

    /**
     * @return Status, show or hide dot.
     */
    public boolean getDot() {
        return dot;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // If show, then drawing a red dot
        if(dot) {
            dotPaint.setAntiAlias(true);
            dotPaint.setColor(Color.RED);
            // The center sits at four fifths of the width, e.g. x 80 on a 100px button. It is 10px
            // from the top with a 5px radius, in raw pixels.
            canvas.drawCircle(getWidth() * 4 / 5, 10, 5, dotPaint);
        }
    }
    
}
