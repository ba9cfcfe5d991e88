/*
 * Full-width, cancelable dialog offering two options: taking a new photo or picking an existing
 * one. Neither option reacts to clicks until its setter runs. A setter given null makes that
 * option only close the dialog through onClick, while a real listener leaves closing to the
 * caller. show() catches and prints any exception, so a failed show does not reach the caller.
 */
package com.bellarix.UI.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.xlt.bbg.library.R;

/**
 * 选择照片源对话框
 */
public class CapturePickDialog implements View.OnClickListener {
    protected Dialog dialog;
    private LinearLayout captureOption;
    private LinearLayout pickOption;

    public CapturePickDialog(Context context) {
        dialog = new Dialog(context, R.style.AlertDialog);
        dialog.setContentView(R.layout.dialog_capture_pick);

        dialog.setCancelable(true);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        captureOption = (LinearLayout) window.findViewById(R.id.layout_capture);
        pickOption = (LinearLayout) window.findViewById(R.id.layout_pick);
    }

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

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * For example, setCaptureListener(null) makes a tap on the capture option just dismiss the
     * dialog.
     */
    public void setCaptureListener(View.OnClickListener listener) {
        if (listener != null) {
            captureOption.setOnClickListener(listener);
        } else {
            captureOption.setOnClickListener(this);
        }
    }

    public void setPickListener(View.OnClickListener listener) {
        if (listener != null) {
            pickOption.setOnClickListener(listener);
        } else {
            pickOption.setOnClickListener(this);
        }
    }
}
