/*
 * Shows the two authority levels a relative can have, with a check mark on the current one, and
 * ends as soon as a row is tapped. The tapped level and the text of its row go back to the caller
 * with RESULT_OK under the same "authorityId" key the caller sent in, plus "authorityName".
 */
package com.bellarix.UI.ui.feeds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarix.UI.ui.BaseFragmentActivity;
import com.xlt.bbg.library.R;

/**
 * 亲友权限设置
 * <br/>
 * Started for a result by ModifyFriendsActivity with the relative's "authorityId". The relative can
 * be made an admin (2) or an audience (3); the choice goes back as "authorityId" with its label as
 * "authorityName".
 */
public class AuthoritySetActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The same key carries the current authority in and the chosen authority back out.
     */
    public static final String EXTRA_AUTHORITY_ID = "authorityId";
    public static final String EXTRA_AUTHORITY_NAME = "authorityName";

    /** 管理员：可发布、可管理 */
    public static final int AUTHORITY_ADMIN = 2;
    /** 观众：只能查看 */
    public static final int AUTHORITY_AUDIENCE = 3;

    private TextView adminName;
    private TextView audienceName;
    private ImageView adminCheck;
    private ImageView audienceCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is in place before the base class's onCreate runs.
        setContentView(R.layout.feeds_authority_set_info);
        super.onCreate(savedInstanceState);

        findViewById(R.id.layout_admin).setOnClickListener(this);
        findViewById(R.id.layout_audience).setOnClickListener(this);
        adminName = (TextView) findViewById(R.id.tv_admin);
        audienceName = (TextView) findViewById(R.id.tv_audience);
        adminCheck = (ImageView) findViewById(R.id.iv_admin);
        audienceCheck = (ImageView) findViewById(R.id.iv_audience);

        // The current authority is marked; any value but admin shows as audience, the default.
        int authorityId = getIntent().getIntExtra(EXTRA_AUTHORITY_ID, AUTHORITY_AUDIENCE);
        // For example, 2 marks admin, while a missing extra (read as 3) or any other number such
        // as 5 marks audience.
        showChecked(authorityId == AUTHORITY_ADMIN);
    }

    /**
     * Exactly one of the two marks is visible; INVISIBLE keeps the hidden mark's space so the rows
     * don't shift.
     */
    private void showChecked(boolean admin) {
        adminCheck.setVisibility(admin ? View.VISIBLE : View.INVISIBLE);
        audienceCheck.setVisibility(admin ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected int getTitleResId() {
        return R.string.fix_family_info_duty;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The mark moves first so the new choice shows while the screen closes; the name returned
        // is whatever label the row shows.
        if (id == R.id.layout_admin) {
            showChecked(true);
            finishWithAuthority(AUTHORITY_ADMIN, adminName.getText().toString());
        } else if (id == R.id.layout_audience) {
            showChecked(false);
            finishWithAuthority(AUTHORITY_AUDIENCE, audienceName.getText().toString());
        }
    }

    /**
     * Only a row tap sets a result here; leaving by back sets none in this class.
     */
    private void finishWithAuthority(int authorityId, String authorityName) {
        Intent data = new Intent();
        data.putExtra(EXTRA_AUTHORITY_ID, authorityId);
        data.putExtra(EXTRA_AUTHORITY_NAME, authorityName);
        setResult(RESULT_OK, data);
        finish();
    }
}
