/*
 * Lets the user type or edit a relation name and hands it back to the caller as an activity
 * result. onCreate reads the incoming relation id and text and prefills the input. The confirm
 * button returns the same "iRelation" id with the trimmed text under "sRelation", then finishes.
 */
package com.bellarix.UI.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.xlt.bbg.library.R;

public class AddRelationActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    private EditText relationInput = null;
    private Button confirmButton = null;
    private AlertCommentDialog waitDialog;
    
    /**
     * Default id used when the launching intent carries no "iRelation" extra; it is returned
     * unchanged on confirm.
     */
    private int relationType = 100;
    private String relationText = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_new_relation);
        super.onCreate(savedInstanceState);

        // retrieve args
        Intent i = getIntent();
        if (i != null) {
        	relationType = i.getIntExtra("iRelation", 100);
        	relationText = i.getStringExtra("sRelation");
        }
        
        relationInput = (EditText)findViewById(R.id.etNewRelation);
        confirmButton = (Button)findViewById(R.id.btConfirm);
        confirmButton.setOnClickListener(this);
        // getStringExtra returns null when the extra is absent, so the null check leaves the input
        // empty in that case.
        if ( relationText != null && relationText.length() > 0) {
        	relationInput.setText(relationText);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(final FeedsListEvent event) {
    }

    @Override
	protected void onRightClick(View v) {
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
		this.finish();
	}
    
	@Override
	public void onClick(View v) {
		if ( v.getId() == R.id.btConfirm ) {
			Bundle relationBundle = new Bundle();
			Intent resultIntent = new Intent();
			relationBundle.putInt("iRelation", relationType);
			// The text is trimmed, so whitespace-only input comes back as an empty string.
			relationBundle.putString("sRelation", relationInput.getText().toString().trim());
			resultIntent.putExtras(relationBundle);
			setResult(RESULT_OK, resultIntent);
			this.finish();
		}
	}

	@Override
	protected int getTitleResId() {
		return R.string.fill_relation_add;
	}

}
