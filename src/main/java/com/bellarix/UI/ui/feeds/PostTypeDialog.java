/*
 * Offers two ways to start a post, photo and gallery, while back and close only dismiss the
 * dialog. When UserSession.getGroupKey() is 1, a fresh PostToParam for the current baby is built
 * and the matching activity is opened. Other users go to TeacherPostToActivity, either with the
 * params given to newInstance, with isGallery set by the chosen button, or with a new PostToParam.
 * The dialog can be closed only through its buttons.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.feeds.image.AllPicBrowserActivity;
import com.xlt.bbg.library.R;

public class PostTypeDialog extends DialogFragment implements OnClickListener {

    /**
     * Null when the dialog was created with newInstance() and no arguments.
     */
    private PostToParam postParams;

    public static PostTypeDialog newInstance() {
        return new PostTypeDialog();

    }

    public static PostTypeDialog newInstance(PostToParam pp) {
        PostTypeDialog dialog = new PostTypeDialog();
        Bundle b = new Bundle();
        // Stored as a Serializable under the key that onCreate reads back.
        b.putSerializable("key_post_params", pp);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null && b.containsKey("key_post_params")) {
            postParams = (PostToParam) getArguments().getSerializable("key_post_params");
        } else {
            postParams = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.common_dialog);
        dialog.setContentView(R.layout.dialog_main_post_type);

        // The fragment's flag, which DialogFragment applies to the dialog once it is created.
        setCancelable(false);
        // Together with setCancelable(false), this blocks dismissal by the back key or by touching
        // outside.
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.back).setOnClickListener(this);
        dialog.findViewById(R.id.main_feeds_poto).setOnClickListener(this);
        dialog.findViewById(R.id.main_feeds_gallery).setOnClickListener(this);
        dialog.findViewById(R.id.main_feeds_close).setOnClickListener(this);

        // A transparent window background lets only the layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back || id == R.id.main_feeds_close) {
            dismiss();
        }
        if (id == R.id.main_feeds_poto) {
            if (UserSession.getGroupKey() == 1) {
                // For group key 1 a new param is built for the current baby, and its display names
                // are filled from string resources.
                PostToParam pp = new PostToParam(Feeds.DTYPE_BB, UserSession.getCurrentBaby(), false);
                pp.bbName = getString(R.string.feeds_list_bb);
                pp.schoolName = getString(R.string.feeds_list_school);
                pp.className = getString(R.string.feeds_list_class);
                FeedsPostActivity.start(getActivity(), pp);
            } else if (postParams != null) {
                // Sets isGallery on the object passed to newInstance, so the gallery button later
                // sets it to true.
                postParams.isGallery = false;
                TeacherPostToActivity.startPostTo(getActivity(), postParams);
            } else {
                TeacherPostToActivity.startPostTo(getActivity(), new PostToParam(false));
            }

            dismiss();
        }
        if (id == R.id.main_feeds_gallery) {
            if (UserSession.getGroupKey() == 1) {
                // This param is built with the gallery flag true and opens the picture browser
                // instead of the post screen.
                AllPicBrowserActivity.start(getActivity(), new PostToParam(Feeds.DTYPE_BB, UserSession.getCurrentBaby(), true));
            } else if (postParams != null) {
                postParams.isGallery = true;
                TeacherPostToActivity.startPostTo(getActivity(), postParams);
            } else {
                TeacherPostToActivity.startPostTo(getActivity(), new PostToParam(true));
            }
            dismiss();

        }
    }
}
