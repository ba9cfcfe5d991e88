/*
 * Takes one new tag from the user, opening the keyboard on the input at start, and hands the
 * trimmed text back with RESULT_OK before closing without a transition animation.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellarix.UI.ui.BaseFragmentActivity;
import com.xlt.bbg.library.R;

/**
 * 添加新标签
 * <br/>
 * Started for a result by FeedsPostActivity; returns the typed tag under "key_new_tag". An empty
 * tag is refused.
 */
public class FeedsAddTagActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final String EXTRA_NEW_TAG = "key_new_tag";

    private EditText tagInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feeds_add_tag);
        super.onCreate(savedInstanceState);

        tagInput = (EditText) findViewById(R.id.new_tag);
        findViewById(R.id.btn_use).setOnClickListener(this);
        // Focus comes first so that the delayed soft keyboard opens on the tag box.
        tagInput.requestFocus();
        showSoftInputDelayed(tagInput);
    }

    @Override
    protected int getTitleResId() {
        return R.string.add_tag_title;
    }

    /**
     * The keyboard is put away before leaving so it does not stay over the previous screen.
     */
    @Override
    protected void onBackClick() {
        hideSoftInput(tagInput);
        super.onBackClick();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_use) {
            // Trimming means "  art " comes back as "art", and an input of only spaces counts as
            // empty; then the hint toast shows and the screen stays open.
            String tag = tagInput.getText().toString().trim();
            if (tag.length() == 0) {
                Toast.makeText(this, R.string.add_tag_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            hideSoftInput(tagInput);
            Intent data = new Intent();
            data.putExtra(EXTRA_NEW_TAG, tag);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Started with FLAG_ACTIVITY_NO_ANIMATION, so it leaves without one too.
        overridePendingTransition(0, 0);
    }
}
