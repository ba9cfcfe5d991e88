/*
 * Shows a two-step overlay guide in a dialog that cannot be cancelled and has a transparent window
 * background. Tapping the first guide view swaps it for the second, and tapping the second
 * dismisses the dialog, so the user leaves the guide only by going through both steps.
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

public class GuideHomeDialog extends DialogFragment implements View.OnClickListener {

    private View firstGuideView;
    private View secondGuideView;

    public static GuideHomeDialog newInstance() {
        return new GuideHomeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_guide_home);

        // Neither the cancel call nor an outside touch can close the guide; only onClick on the
        // second view ends it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consumes the first back press (repeat count 0) so the back key cannot close the
                // guide; held-key repeats fall through to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && (keyEvent.getRepeatCount() == 0)) {
                    return true;
                }
                return false;
            }
        });

        // The views are kept in fields because onClick toggles their visibility later.
        firstGuideView = dialog.findViewById(R.id.guide_1);
        secondGuideView = dialog.findViewById(R.id.guide_2);

        firstGuideView.setOnClickListener(this);
        secondGuideView.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.guide_1: {
                firstGuideView.setVisibility(View.GONE);
                secondGuideView.setVisibility(View.VISIBLE);
            }
            break;

            case R.id.guide_2: {
                dismiss();
            }
            break;
        }

    }

}
