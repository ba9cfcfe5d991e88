/*
 * Edits one friend record, picked by the "uid" extra: its nickname, its relation to the baby and
 * its authority; the record can also be deleted. On create the fields are filled from
 * MineDataManager's cached friend list, which is fetched from the server first only when the cache
 * is empty. Relation and authority are picked in other activities, and onActivityResult stores the
 * results in relationId, relationName and authority, which saveFriend then sends. A successful
 * save or delete updates the cache, posts a TimeEvent on EventBus and finishes the activity.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarix.UI.event.TimeEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.FriendsData;
import com.bellarix.UI.server.bean.mine.ReqFriendsList;
import com.bellarix.UI.server.bean.mine.RspFriendsList;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.mine.MineDataManager;
import com.bellarix.UI.ui.user.SelectRelationActivity;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.ToastUtil;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import org.apache.http.util.TextUtils;

public class ModifyFriendsActivity extends BaseFragmentActivity implements OnClickListener {

    private EditText nicknameInput;

    private LinearLayout relationLayout;

    private TextView relationNameView;

    private LinearLayout authorityLayout;

    private TextView authorityView;

    private Button saveButton;

    /**
     * Stays 0 unless the intent carries a positive uid, and fillFriendFields skips the lookup
     * while it is 0.
     */
    private long friendUid = 0;

    /**
     * -1 means no relation has been chosen, and saveFriend refuses to send while it holds -1.
     */
    private int relationId = -1;

    private String relationName = "";

    /**
     * Starting values apply when no matching friend is found. AUTHORITY_AUDIENCE is also the
     * fallback when the authority picker returns no "authorityId".
     */
    private int authority = AuthoritySetActivity.AUTHORITY_AUDIENCE;

    private static final int RELATION_REQUEST_CODE = 300;

    private static final int AUTHORITY_REQUEST_CODE = 301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.feeds_modify_friends_info);

        super.onCreate(savedInstanceState);

        initViews();

        // Runs after initViews because fillFriendFields writes into the views found there.
        loadFriendData();
    }

    private void initViews() {
        nicknameInput = (EditText) findViewById(R.id.et_nickname);

        relationLayout = (LinearLayout) findViewById(R.id.layout_relation);
        relationLayout.setOnClickListener(this);

        relationNameView = (TextView) findViewById(R.id.tv_relation_name);

        authorityLayout = (LinearLayout) findViewById(R.id.layout_authority_set);
        authorityLayout.setOnClickListener(this);

        authorityView = (TextView) findViewById(R.id.tv_authority);

        // The action bar's right image acts as the delete button
        rightImageView.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(this);

        findViewById(R.id.actionbar_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput(v);

                onBackClick();
            }
        });
    }

    private void loadFriendData() {
        Intent intent = getIntent();
        // A missing, zero or negative extra leaves friendUid at 0.
        if (intent != null && intent.getLongExtra("uid", 0) > 0) {
            friendUid = intent.getLongExtra("uid", 0);
        }

        // The server is queried only when the cache is empty, and the result is stored in the
        // cache before it is read back.
        if (!MineDataManager.getInstance().getFriends().isEmpty()) {
            fillFriendFields();
        } else {
            showProgress(R.string.global_list_loading);
            MineApi.getFriendsList(new ReqFriendsList(UserSession.getCurrentBabyUid()), new ResponseCallback() {

                @Override
                public void onResponse(Object args, ServerError2 error) {
                    handleFriendsList((RspFriendsList) args, error);
                }

                public void handleFriendsList(RspFriendsList result, ServerError2 error) {

                    // On an error or a null list the cache is left as it is and the fields keep
                    // their defaults, but the progress dialog is dismissed either way.
                    if (error == null && result.qyarr != null) {
                        MineDataManager.getInstance().setFriends(result.qyarr);
                        fillFriendFields();
                    }

                    dismissProgress();
                }
            });
        }
    }

    /**
     * Copies the cached friend into the views and into the fields that saveFriend sends, so saving
     * without changes resends the current values. If no friend matches, the defaults remain.
     */
    private void fillFriendFields() {
        if (friendUid > 0) {
            FriendsData data = MineDataManager.getInstance().findFriendByUid(friendUid);
            if (data != null) {
                nicknameInput.setText(data.nickname);

                relationNameView.setText(data.gxname);

                authorityView.setText(data.getAuthorityName());

                relationId = data.getRelationId();
                relationName = data.gxname;
                authority = data.getAuthority();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the view id is checked.
        hideSoftInput(v);
        
        int vId = v.getId();
        if (vId == R.id.layout_relation) {
            Intent intent = new Intent(this, SelectRelationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The current relation goes out under the same "iRelation"/"sRelation" keys that
            // onActivityResult reads back.
            intent.putExtra("iRelation", relationId);
            intent.putExtra("sRelation", relationName);
            startActivityForResult(intent, RELATION_REQUEST_CODE);
        }

        if (vId == R.id.layout_authority_set) {
            Intent intent = new Intent(this, AuthoritySetActivity.class);
            intent.putExtra(AuthoritySetActivity.EXTRA_AUTHORITY_ID, authority);
            startActivityForResult(intent, AUTHORITY_REQUEST_CODE);
        }

        // This is the action bar's right image, which initViews registered as the delete button.
        if (vId == R.id.actionbar_right_image) {
            showDeleteDialog();
        }

        if (vId == R.id.bt_save) {
            saveFriend();
        }

    }

    private void showDeleteDialog() {
        final AlertCommentDialog dialog = new AlertCommentDialog(this);
        dialog.setMessage("确定删除该亲友？");
        dialog.setPositiveButton("确定", new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteFriend();
            }
        });
        dialog.setNegativeButton("取消", new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the baby uid and the friend uid. A result with res == 1 removes the friend from the
     * cache. Otherwise the error message or the server's msg is toasted, and nothing is shown when
     * both the error and the result are null.
     */
    private void deleteFriend() {

        showProgress(R.string.alter_posting_hint);

        MineApi.deleteFriend(new ReqFriendsList(UserSession.getCurrentBabyUid(), friendUid), new ResponseCallback() {

            @Override
            public void onResponse(Object args, ServerError2 error) {
                handleDeleteResult((RspPersonalInfo) args, error);
            }

            public void handleDeleteResult(RspPersonalInfo result, ServerError2 error) {

                String msg = null;

                if (error != null) {
                    msg = error.getMessage();
                } else if (result != null) {
                    if (result.res == 1) {
                        MineDataManager.getInstance().removeFriend(friendUid);
                        
                        // Posts -1 rather than the friend's uid, while a save posts the edited
                        // uid.
                        EventBus.getDefault().post(new TimeEvent(-1l));
                        
                        finish();
                    } else {
                        msg = result.msg;
                    }
                }

                dismissProgress();
                
                if (msg != null) {
		            ToastUtil.makeText(ModifyFriendsActivity.this,msg).show();
                }

            }
        });
    }

    private void saveFriend() {

        // Both an id and a non-empty name are required, for example after a picker returns an
        // empty name.
        if (relationId == -1 || TextUtils.isEmpty(relationName)) {
            ToastUtil.makeText(this, "与宝宝关系不能为空").show();
            return;
        }

        showProgress(R.string.alter_posting_hint);

        // The nickname is trimmed, so input of only spaces is sent as an empty string.
        MineApi.editFriend(new ReqFriendsList(UserSession.getCurrentBabyUid(), friendUid, relationId, relationName,
                nicknameInput.getText().toString().trim(), authority), new ResponseCallback() {

            @Override
            public void onResponse(Object args, ServerError2 error) {
                handleEditResult((RspPersonalInfo) args, error);
            }

            public void handleEditResult(RspPersonalInfo result, ServerError2 error) {

                String msg = null;

                if (error != null) {
                    Log.d("saveBabyInfo", error.getMessage());
                    msg = error.getMessage();
                } else if (result != null) {
                    if (result.res == 1) {
                        // The cache is updated in place only after the server reports res == 1.
                        FriendsData data = MineDataManager.getInstance().findFriendByUid(friendUid);
                        // If the friend is not in the cache, the activity stays open and no
                        // message is shown.
                        if (data != null) {
                            String nickname = nicknameInput.getText().toString().trim();
                            // An empty nickname still goes to the server, but it leaves the cached
                            // nickname unchanged.
                            if (!TextUtils.isEmpty(nickname)) {
                                data.nickname = nickname.trim();
                            }
                            // The cache keeps these as strings, so relationId 3 is stored as "3".
                            data.gxid = relationId + "";
                            data.gxname = relationName;
                            data.qx = authority + "";

                            EventBus.getDefault().post(new TimeEvent(friendUid));

                            finish();
                        }
                    } else {
                        msg = result.msg;
                    }
                }
                
                dismissProgress();

                if (msg != null) {
	                ToastUtil.makeText(ModifyFriendsActivity.this, msg).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RELATION_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle b = data.getExtras();
                    if (b != null) {
                        // Bundle.getInt returns 0 when "iRelation" is absent.
                        relationId = b.getInt("iRelation");
                        relationName = b.getString("sRelation");
                        // An empty name leaves the old text on screen while relationName becomes
                        // empty, so saveFriend will then reject the save.
                        if (relationName.length() > 0) {
                            relationNameView.setText(relationName);
                        }
                    }
                }
                break;
            case AUTHORITY_REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // Falls back to AUTHORITY_AUDIENCE when the picker returns no id. The name
                    // shown is taken from a separate extra.
                    authority = data.getIntExtra(AuthoritySetActivity.EXTRA_AUTHORITY_ID, AuthoritySetActivity.AUTHORITY_AUDIENCE);
                    String authorityName = data.getStringExtra(AuthoritySetActivity.EXTRA_AUTHORITY_NAME);
                    authorityView.setText(authorityName);
                }
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.feeds_modify_friends_title;
    }

    @Override
    protected int getRightImageResId() {
        return R.drawable.delete;
    }

}
