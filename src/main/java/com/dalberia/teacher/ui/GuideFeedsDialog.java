/*
 * Shows a two-step guide dialog over a transparent window that the user cannot cancel with the
 * back key or an outside touch. Tapping the first guide view swaps it for the second. Tapping the
 * second, the skip view or the gallery view closes the dialog, and the gallery view first opens
 * the post-to screen.
 */
package com.dalberia.teacher.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

import com.dalberia.teacher.R;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.TeacherPostToActivity;

public class GuideFeedsDialog extends DialogFragment implements View.OnClickListener {
    
    private View firstGuideView;
    private View secondGuideView;
    private View galleryView;
    private View skipView;
    
    
    public static GuideFeedsDialog newInstance() {
        return new GuideFeedsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_guide_feeds);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first back press so it never reaches the dialog; returning false
                // passes other keys on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        // Views come from the dialog's content after setContentView; all four ids must exist in
        // dialog_guide_feeds or the listener calls below throw.
        firstGuideView = dialog.findViewById(R.id.guide_4);
        secondGuideView = dialog.findViewById(R.id.guide_5);
        galleryView = dialog.findViewById(R.id.guide_gallery);
        skipView = dialog.findViewById(R.id.guide_skip);
        firstGuideView.setOnClickListener(this);
        secondGuideView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_4:
                // Steps from the first guide to the second inside the same dialog.
                firstGuideView.setVisibility(View.GONE);
                secondGuideView.setVisibility(View.VISIBLE);
                break;
            case R.id.guide_5:
                dismiss();
                break;
            case R.id.guide_gallery:
                // The post-to screen starts before dismiss, using getActivity while the fragment
                // is still attached.
                TeacherPostToActivity.startPostTo(getActivity(), new PostToParam(true));
                dismiss();
                break;
            case R.id.guide_skip:
                dismiss();
                break;
        }
    }

}
