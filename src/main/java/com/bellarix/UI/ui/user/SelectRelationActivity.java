/*
 * Lets the user choose a relation and hands it back to the caller as the activity result. onCreate
 * reads the current relation from the starting intent and shows the matching button as selected. A
 * fixed button finishes at once with id k + 1 and the name at index k of AppConfig.relationNames.
 * bt12 opens AddRelationActivity instead, and onActivityResult passes that screen's answer on
 * through finishWithRelation.
 */
package com.bellarix.UI.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bellarix.UI.AppConfig;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.xlt.bbg.library.R;

/**
 * Lets the user pick a relation to a baby. Buttons bt1 to bt11 are the fixed relations, whose ids
 * are 1 to 11 (AppConfig.relationNames, UserSession.getRelationName). bt12 opens AddRelationActivity
 * for a custom name with relation id 100. The result carries "iRelation" and "sRelation", the same
 * extras this screen is started with.
 */
public class SelectRelationActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks, so results from other requests are ignored.
     */
    private static final int REQUEST_ADD_RELATION = 1001;
    private static final int RELATION_CUSTOM = 100;

    private static final int[] BUTTON_IDS = new int[] { R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4,
            R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9, R.id.bt10, R.id.bt11, R.id.bt12 };

    private int relationId = 0;
    private String relationName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_relation);
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            relationId = i.getIntExtra("iRelation", 0);
            // getStringExtra gives null when the extra is absent, so the next check falls back to
            // "".
            relationName = i.getStringExtra("sRelation");
        }
        if (relationName == null) {
            relationName = "";
        }

        // Buttons whose index is inside relationNames match relationId == k + 1, and the rest
        // match the custom id. For example, relationId 3 selects bt3 (k = 2), and relationId 100
        // selects bt12.
        for (int k = 0; k < BUTTON_IDS.length; k++) {
            Button button = (Button) findViewById(BUTTON_IDS[k]);
            button.setOnClickListener(this);
            // the current relation is shown selected
            button.setSelected(k < AppConfig.relationNames.length ? relationId == k + 1
                    : relationId == RELATION_CUSTOM);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.bt12) {
            // custom relation: the typed name comes back from AddRelationActivity
            Intent intent = new Intent(this, AddRelationActivity.class);
            intent.putExtra("iRelation", RELATION_CUSTOM);
            // Passes the current name only when the current relation is already custom, so a fixed
            // relation's name is never offered as the typed one.
            intent.putExtra("sRelation", relationId == RELATION_CUSTOM ? relationName : "");
            startActivityForResult(intent, REQUEST_ADD_RELATION);
            return;
        }

        // Bounded by both arrays, so a tap on a button outside them does nothing.
        for (int k = 0; k < AppConfig.relationNames.length && k < BUTTON_IDS.length; k++) {
            if (vId == BUTTON_IDS[k]) {
                finishWithRelation(k + 1, AppConfig.relationNames[k]);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_RELATION && resultCode == RESULT_OK && data != null
                && data.getExtras() != null) {
            Bundle args = data.getExtras();
            String name = args.getString("sRelation");
            // A missing id defaults to the custom id, and a null name becomes "".
            finishWithRelation(args.getInt("iRelation", RELATION_CUSTOM), name == null ? "" : name);
        }
    }

    /**
     * Packs id and name under the same keys the screen is started with, sets RESULT_OK and closes.
     */
    private void finishWithRelation(int id, String name) {
        Bundle relationBundle = new Bundle();
        relationBundle.putInt("iRelation", id);
        relationBundle.putString("sRelation", name);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(relationBundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected int getTitleResId() {
        return R.string.fill_relation_select_relation;
    }
}
