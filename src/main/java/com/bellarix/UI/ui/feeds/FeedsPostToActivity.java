/*
 * Lets the user pick where a post goes, among a baby, class or school target, and returns the
 * choice to the caller. The PostToParam comes in as an intent extra, and the screen closes when it
 * is missing. The row matching its dtype is highlighted. A tap on a row sets dtype and returns the
 * whole PostToParam as an OK result under REQUEST_POST_TO. Opening and closing skip the transition
 * animation.
 */
package com.bellarix.UI.ui.feeds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.server.bean.feeds.PostToParam;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.xlt.bbg.library.R;

public class FeedsPostToActivity extends BaseFragmentActivity implements OnClickListener{
    private PostToParam postToParam;

    public static void start(Activity activity, PostToParam params) {
        Intent intent = new Intent(activity, FeedsPostToActivity.class);
        intent.putExtra(FeedsPostActivity.EXTRA_POST_TO, params);
        // The caller receives the result under REQUEST_POST_TO.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // FeedsPostActivity.onActivityResult handles REQUEST_POST_TO. Both directions skip the
        // transition animation.
        activity.startActivityForResult(intent, TeacherPostToActivity.REQUEST_POST_TO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        setContentView(R.layout.activity_feeds_post_to);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            postToParam = (PostToParam) intent.getSerializableExtra(FeedsPostActivity.EXTRA_POST_TO);
            if(postToParam==null){
                finish();
            }
        }else{
            finish();
        }

        bindOptions();
    }

    private void bindOptions() {
        // The highlighted row follows dtype: DTYPE_CLASS the class row, DTYPE_SCHOOL the school
        // row, any other value the baby row.
        int selectedId = R.id.post_bb;
        switch (postToParam.dtype) {
            case Feeds.DTYPE_CLASS:
                selectedId = R.id.post_class;
                break;
            case Feeds.DTYPE_SCHOOL:
                selectedId = R.id.post_school;
                break;
            default:
                break;
        }

        bindOption(R.id.post_class, selectedId, R.string.feeds_list_class);
        bindOption(R.id.post_bb, selectedId, R.string.feeds_list_bb);
        bindOption(R.id.post_school, selectedId, R.string.feeds_list_school);
    }

    /**
     * Only the selected row is restyled with a yellow background, white text and a visible check.
     * The other rows keep their layout defaults, and every row gets the click listener and its
     * title.
     */
    private void bindOption(int layoutId, int selectedId, int stringId) {
        View layout = findViewById(layoutId);
        layout.setOnClickListener(this);
        TextView title = (TextView) layout.findViewById(R.id.post_to);
        if (selectedId == layoutId) {
            layout.setBackgroundResource(R.drawable.btn_yellow_bg);
            title.setTextColor(Color.WHITE);
            layout.findViewById(R.id.checked).setVisibility(View.VISIBLE);
        }
        title.setText(stringId);
    }

    @Override
    protected int getTitleResId() {
        return R.string.post_to;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Matches the no-animation open, so the back press also closes without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Only the three option rows have this listener, so exactly one branch sets dtype. The
        // other fields of the incoming PostToParam are sent back unchanged.
        if (v.getId() == R.id.post_bb) {
            postToParam.dtype = Feeds.DTYPE_BB;
        }
        if (v.getId() == R.id.post_school) {
            postToParam.dtype = Feeds.DTYPE_SCHOOL;
        }
        if (v.getId() == R.id.post_class) {
            postToParam.dtype = Feeds.DTYPE_CLASS;
        }

        Intent data = new Intent();
        data.putExtra(FeedsPostActivity.EXTRA_POST_TO, postToParam);
        setResult(RESULT_OK, data);
        finish();

        overridePendingTransition(0, 0);
    }
}
