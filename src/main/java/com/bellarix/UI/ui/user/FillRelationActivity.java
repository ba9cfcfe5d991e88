/*
 * Collects the user's relation to a baby, a nickname and optionally a new avatar, then submits
 * them to the server. The relation is chosen in SelectRelationActivity and the avatar in
 * CaptureAndPickActivity; both return through onActivityResult, which updates relationId,
 * relationName, avatarChanged and the static cropBitmap. The finish button first starts the avatar
 * upload if one was picked, then validates and sends the relation. On success the cached baby
 * record is updated, CountEvent(1) is posted and the activity closes, while the back arrow and
 * back key post CountEvent(-1). Both requests are asynchronous and report through
 * ResponseCallback.
 */
package com.bellarix.UI.ui.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.event.CountEvent;
import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.RequestHelper;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.RspUploadPersonal;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.ReqFillrelation;
import com.bellarix.UI.server.bean.user.RspFillrelation;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.mine.CaptureAndPickActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.FileUtil;
import com.bellarix.UI.util.ImageOptions;
import com.bellarix.UI.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FillRelationActivity extends Activity implements View.OnClickListener {

    // request and page
    private static final int REQUEST_SELECT_RELATION = 1002;
    /**
     * Distinct request codes let onActivityResult tell the avatar picker apart from the relation
     * selector.
     */
    private static final int REQUEST_PICK_AVATAR = 1003;//acquire avatar

    //view
    private static Bitmap cropBitmap = null;

    private AlertCommentDialog waitDialog;
    private ProgressDialog progressDialog;

    private TextView relationView = null;
    private EditText nicknameView = null;
    private RoundImageView avatarRoundView = null;
    private ImageView avatarView = null;
    private Button finishButton = null;
    private ImageView relationSelectView = null;

    // data
    private int relationId = 0;
    /**
     * Set to an empty string in onCreate when the extra is absent, so later length checks need no
     * null test.
     */
    private String relationName = "";
    private String nickname = "";
    /**
     * A value of zero or less closes the activity from onCreate.
     */
    private int baobaoUid = 0;
    /**
     * Set only when the picker returns an image, and cleared as soon as an upload starts, so a
     * second press of finish does not upload again.
     */
    private boolean avatarChanged = false;

    //resource
    private final String uploadUrl = RequestHelper.getServerUrl() + "?mod=member&ac=uploadavartar&cmdcode=4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fill_relation);
        super.onCreate(savedInstanceState);

        // retrieve args
        Intent i = getIntent();
        if (i != null) {
            relationId = i.getIntExtra("iRelation", 0);
            relationName = i.getStringExtra("sRelation");
            if (relationName == null) {
                relationName = "";
            }

            nickname = i.getStringExtra("Nickname");
            if (nickname == null) {
                nickname = "";
            }

            baobaoUid = i.getIntExtra("BaobaoUID", 0);
            // finish() only schedules the close; the rest of onCreate still runs and builds the
            // views.
            if (baobaoUid <= 0) {
                finish();
            }
        }

        relationView = (TextView) findViewById(R.id.tvRelation);
        nicknameView = (EditText) findViewById(R.id.etNickname);
        avatarRoundView = (RoundImageView) findViewById(R.id.rivGetAvatar);
        avatarRoundView.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.ivGetAvatar);
        avatarView.setOnClickListener(this);

        relationView = (TextView) findViewById(R.id.tvRelation);
        relationView.setOnClickListener(this);

        relationSelectView = (ImageView) findViewById(R.id.tvSelectRelation);
        relationSelectView.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.btFinish);
        finishButton.setOnClickListener(this);

        // Empty extras leave the layout's default text in place.
        if (relationName.length() > 0) {
            relationView.setText(relationName);
        }
        if (nickname.length() > 0) {
            nicknameView.setText(nickname);
        }

        // titlebar
        ImageView backView = (ImageView) findViewById(R.id.actionbar_back);
        backView.setImageResource(R.drawable.actionbar_back_btn);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.fill_relation);


        //load avatar
        loadAvatar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onEventMainThread(final FeedsListEvent event) {
    }

    @Override
    public void onClick(View v) {

        // hide keyboard and finish edit control
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for every click before dispatching, so opening the avatar picker
        // or the relation selector closes it first.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // ---------------------------
        int vID = v.getId();
        if (vID == R.id.actionbar_back) {
            // The back arrow matches none of the ids tested below, so nothing else runs for it.
            exitWithCancel();
        }

        if (vID == R.id.rivGetAvatar
                || vID == R.id.ivGetAvatar) {
            //pick one from system directly.
            Intent intent = new Intent(this, CaptureAndPickActivity.class);
            startActivityForResult(intent, REQUEST_PICK_AVATAR);
        } else if (vID == R.id.tvRelation
                || vID == R.id.tvSelectRelation) {
            Intent intent = new Intent(this, SelectRelationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The current choice is passed in under the same keys that are read back from the
            // result.
            intent.putExtra("iRelation", relationId);
            intent.putExtra("sRelation", relationName);
            startActivityForResult(intent, REQUEST_SELECT_RELATION);
        }

        if (vID == R.id.btFinish) {
            // The upload starts before submitRelation validates, so a picked avatar is sent even
            // when the relation or nickname check then stops the submit.
            uploadAvatar();
            submitRelation();
        }

    }

    //fun: submit
    private void submitRelation() {

        // Values are reread from the views here, so the text currently shown, not the fields'
        // earlier values, is what gets sent.
        relationName = relationView.getText().toString().trim();
        nickname = nicknameView.getText().toString().trim();
        // Example: an empty relation shows the select-relation toast and returns before any
        // request; the nickname check below works the same way.
        if (relationName.length() == 0) {
            ToastUtil.makeText(this,
                    R.string.fill_relation_select_relation).show();
            return;
        }

        if (nickname.length() == 0) {
            ToastUtil.makeText(this,
                    "请输入名字或亲友对您的昵称").show();
            return;
        }

        // send request to server.
        showProgress(R.string.fill_relation);
        // relationId is whatever the intent or the selector last provided.
        UserSession.fillRelation(new ReqFillrelation(relationId, relationName, nickname, baobaoUid), new ResponseCallback() {

            @Override
            public void onResponse(Object response, ServerError2 error) {
                onFillRelationResult((RspFillrelation) response, error);
            }

            public void onFillRelationResult(RspFillrelation response, ServerError2 error) {
                if (error == null) {
                    dismissProgress();
                    // The cached baby record found by uid is updated in place with the new
                    // relation id and name; if no record matches, the update is skipped but the
                    // event is still posted.
                    BaobaoData baobao = UserSession.getBabyByUid(baobaoUid);
                    if (baobao != null) {
                        baobao.gxid = relationId;
                        baobao.gxname = relationName;
                    }

                    EventBus.getDefault().post(new CountEvent(1));

                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgress();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_RELATION:
                if (resultCode == RESULT_OK) {
                    Bundle args = data.getExtras();
                    if (args != null) {
                        // The selector's id and name replace the current ones. An empty name keeps
                        // the old text on screen while relationName itself becomes empty, and
                        // submitRelation later rereads the old text from the view.
                        relationId = args.getInt("iRelation");
                        relationName = args.getString("sRelation");
                        if (relationName.length() > 0) {
                            relationView.setText(relationName);
                        }
                    }
                }
                break;
            case REQUEST_PICK_AVATAR:
                if (resultCode == RESULT_OK && data != null) {
                    // Setting the flag here defers the upload until the finish button is pressed.
                    avatarChanged = true;
                    avatarRoundView.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.GONE);
                    // cropBitmap is static and so outlives this activity; the previous bitmap is
                    // recycled before being replaced, to free its pixels.
                    if (cropBitmap != null) {
                        cropBitmap.recycle();
                        cropBitmap = null;
                    }
                    try {
                        // The picker returns the cropped image as a Parcelable extra under
                        // "cropimage"; any exception while reading or showing it recycles whatever
                        // was loaded.
                        cropBitmap = data.getParcelableExtra("cropimage");
                        avatarRoundView.setImageBitmap(cropBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (cropBitmap != null) {
                            cropBitmap.recycle();
                            cropBitmap = null;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    //fun: upload avatar if changed
    private void uploadAvatar() {
        if (avatarChanged) {

            avatarChanged = false;
            RspLogin session = UserSession.session;
            // The current avatar URL is passed to removeCachedAvatar before the upload replaces it. When
            // there is no session or the uid is not positive, this step is skipped.
            String oldAvatar = (session != null && session.member.uid > 0) ? session.member.avartar : "";
            if (!TextUtils.isEmpty(oldAvatar)) {
                ImageOptions.getInstance().removeCachedAvatar(oldAvatar);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", "" + UserSession.getUid());
            List<File> files = new ArrayList<File>();
            // The file sent is the avatar file CaptureAndPickActivity saved the crop to.
            File file = FileUtil.getAvatarFile();
            files.add(file);

            // start upload
            MineApi.uploadPersonal(uploadUrl, "avartar", files, params, new ResponseCallback() {

                @Override
                public void onResponse(Object response, ServerError2 error) {
                    onUploadPersonalResult((RspUploadPersonal) response, error);
                }

                public void onUploadPersonalResult(RspUploadPersonal response, ServerError2 error) {
                    if (error != null) {
                        Log.d("GetUploadPersonalPhoto", error.getMessage());
                    }
                }
            });
        }
    }

    //fun: load avatar
    private void loadAvatar() {
        RspLogin session = UserSession.session;
        // Same rule as uploadAvatar: without a session or with a non-positive uid the avatar
        // string is empty, and the plain image view is shown instead of the round one.
        String avatar = (session != null && session.member.uid > 0) ? session.member.avartar : "";
        if (TextUtils.isEmpty(avatar)) {
            avatarRoundView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
        } else {
            avatarRoundView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
            // ImageLoader loads the image asynchronously using the shared avatar display options.
            ImageLoader.getInstance().displayImage(avatar, avatarRoundView, ImageOptions.avatarOptions);
        }
    }

    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        return progressDialog;
    }

    public void showProgress(int resId) {
        // Cancelable is set on every call, so back can dismiss the dialog while a request is still
        // in flight.
        getProgressDialog().setCancelable(true);
        getProgressDialog().setMessage(getText(resId));
        getProgressDialog().show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setProgress(0);
            }
            // Dropping the reference makes the next getProgressDialog create a fresh dialog.
            progressDialog = null;
        }

    }

    protected void exitWithCancel() {
        //event: cancel back to prev page
        EventBus.getDefault().post(new CountEvent(-1));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event counts, so holding the key does not post repeated cancel
        // events; super.onKeyDown still receives the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitWithCancel();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
