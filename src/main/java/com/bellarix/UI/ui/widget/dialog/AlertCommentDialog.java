/*
 * Wraps a platform Dialog, built from a fixed layout, into a full-width alert with an optional
 * title, message and up to two buttons. Callers create it, call the setters they need, then call
 * show(). Each text setter also makes its view visible, and each button setter reveals the button
 * row. A button given no listener falls back to this class's own onClick, which just dismisses the
 * dialog.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xlt.bbg.library.R;

public class AlertCommentDialog implements View.OnClickListener {
    protected Dialog dialog;
    protected TextView titleView;
    protected TextView messageView;
    View spacerView;
    View delimiterView;
    protected Button negativeButton;
    protected Button positiveButton;
    LinearLayout buttonLayout;

    /**
     * These constants equal the button view ids, so a shared click listener can tell the buttons
     * apart by comparing view.getId() to them.
     */
    public static final int BUTTON_POSITIVE = R.id.btn_positive;
    public static final int BUTTON_NEGATIVE = R.id.btn_negative;

    /**
     * Views are looked up through the dialog's window, which only holds them once setContentView
     * has run at the top of this constructor.
     */
    public AlertCommentDialog(Context context) {
        dialog = new Dialog(context, R.style.AlertDialog);
        dialog.setContentView(R.layout.dialog_alert_comment);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        titleView = (TextView) window.findViewById(R.id.tv_alert_title);
        messageView = (TextView) window.findViewById(R.id.tv_alert_message);
        delimiterView = window.findViewById(R.id.v_delimit_btn);

        negativeButton = (Button) window.findViewById(R.id.btn_negative);
        positiveButton = (Button) window.findViewById(R.id.btn_positive);
        buttonLayout = (LinearLayout) window.findViewById(R.id.Layout_btn_alert);
    }

    public void setTitle(int resId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setMessage(int resId) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * The divider between the buttons is turned on by whichever of the two button setters runs
     * second, so it appears only when both buttons are shown, in either call order. With a
     * non-null listener the dialog does not dismiss itself, and the listener must call dismiss()
     * if the dialog should close.
     */
    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        if (negativeButton.getVisibility() == View.VISIBLE)
            delimiterView.setVisibility(View.VISIBLE);

        positiveButton.setText(text);
        if (listener != null)
            positiveButton.setOnClickListener(listener);
        else
            positiveButton.setOnClickListener(this);
    }

    /**
     * Mirror of setPositiveButton for the other button; the same divider and listener rules apply.
     */
    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        buttonLayout.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        if (positiveButton.getVisibility() == View.VISIBLE)
            delimiterView.setVisibility(View.VISIBLE);

        negativeButton.setText(text);
        if (listener != null)
            negativeButton.setOnClickListener(listener);
        else
            negativeButton.setOnClickListener(this);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        dialog.setOnKeyListener(onKeyListener);
    }

    /**
     * Any exception while showing is caught and printed, so the caller never sees it and the
     * dialog may simply not appear. The full width is set again after show(), on the live window.
     */
    public void show() {
        try {
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Default click target for buttons set with a null listener.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
