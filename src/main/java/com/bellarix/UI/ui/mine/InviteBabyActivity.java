/*
 * Redeems an invite code to add a child to the current account. On submit it hides the keyboard,
 * rejects an empty code and sends the code through MineApi. A response with a positive uid is
 * taken as the new child. The child gets an age string built from its birth year and month and is
 * appended to the session's child array, and a dialog announces it. Confirming the dialog may open
 * FillRelationActivity when no relation is set, and then finishes this screen.
 */
package com.bellarix.UI.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.mine.ReqInviteCode;
import com.bellarix.UI.server.bean.user.BaobaoData;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.user.FillRelationActivity;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.ToastUtil;
import com.xlt.bbg.library.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InviteBabyActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText inviteCodeEdit;
    private Button saveButton;

    // 添加前已有的宝宝数量
    private int babyCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_invite_baby);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        inviteCodeEdit = (EditText) findViewById(R.id.et_invite_code);
        saveButton = (Button) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(this);

        // The action-bar back button is wired here so the keyboard is hidden before leaving.
        ImageView backButton = (ImageView) findViewById(R.id.actionbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(v);
                InviteBabyActivity.this.onBackClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        hideSoftInput(v);
        if (v.getId() == R.id.bt_save) {
            submitInviteCode();
        }
    }

    private void submitInviteCode() {
        String inviteCode = inviteCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(inviteCode)) {
            ToastUtil.makeText(this, "请输入邀请码").show();
            return;
        }

        showProgress(R.string.regist_request_verifying);
        final ReqInviteCode req = new ReqInviteCode(inviteCode);
        MineApi.requestInviteCode(req, new ResponseCallback() {
            @Override
            public void onResponse(Object o, ServerError2 err) {
                handleResponse((BaobaoData) o, err);
            }

            // Progress is hidden after every outcome. A response that is null or has a uid of 0 or
            // less shows no message.
            public void handleResponse(BaobaoData rsp, ServerError2 err) {
                if (err != null) {
                    ToastUtil.makeText(InviteBabyActivity.this, err.getMessage()).show();
                } else if (rsp != null && rsp.uid > 0) {
                    onBabyAdded(rsp);
                }
                dismissProgress();
            }
        });
    }

    private void onBabyAdded(final BaobaoData rsp) {
        // Without a logged-in session, nothing is added and no dialog appears.
        RspLogin login = UserSession.session;
        if (login != null) {
            long now = System.currentTimeMillis();
            // Year and month are formatted separately with Locale.CHINA, which gives plain digits
            // that Integer.parseInt reads back.
            SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.CHINA);
            String currentYear = format.format(new Date(now));
            format = new SimpleDateFormat("MM", Locale.CHINA);
            String currentMonth = format.format(new Date(now));
            int year = Integer.parseInt(currentYear) - rsp.birthyear;
            int month = Integer.parseInt(currentMonth) - rsp.birthmonth;
            // Borrows a year when the birth month is later than the current one. For example,
            // current month 3, birth month 8 and a year difference of 2 give a month of -5, so
            // year becomes 1 and month becomes 12 + (3 - 8) = 7, which produces "1岁7个月".
            if (month < 0) {
                year -= 1;
                month = 12 + (Integer.parseInt(currentMonth) - rsp.birthmonth);

            }
            // Zero parts are left out, so a whole number of years gives only years and equal year
            // and month give an empty string.
            String age = "";
            if (year > 0) {
                age = age + year + "岁";
            }
            if (month > 0) {
                age = age + month + "个月";
            }
            rsp.age = age;
            BaobaoData[] babyDatas;
            // Builds an array one longer, copies the existing entries in order and puts the new
            // child last; the session then points at the new array.
            if (login.baobaodata != null) {
                babyCount = login.baobaodata.length;
                babyDatas = new BaobaoData[login.baobaodata.length + 1];
                for (int i = 0; i < login.baobaodata.length; i++) {
                    babyDatas[i] = login.baobaodata[i];
                }
                babyDatas[login.baobaodata.length] = rsp;
            } else {
                babyCount = 0;
                babyDatas = new BaobaoData[1];
                babyDatas[0] = rsp;
            }
            login.baobaodata = babyDatas;

            final AlertCommentDialog alertDialog = new AlertCommentDialog(this);
            alertDialog.setMessage("您已成功添加了宝宝\"" + rsp.realname + "\",快去看看宝宝的最新变化吧");
            alertDialog.setNegativeButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A gxid of 0 means no relation to the child is recorded. A long toast then
                    // asks for one, and the relation screen opens with the current values, the
                    // nickname and the child's uid. The activity finishes in either case.
                    if (null != rsp && rsp.gxid == 0) {
                        ToastUtil.makeText(XltbgApplication.getContext(), R.string.alter_fill_baobao_gx, Toast.LENGTH_LONG).show();
                        Intent i = new Intent(InviteBabyActivity.this, FillRelationActivity.class);
                        i.putExtra("iRelation", rsp.gxid);
                        i.putExtra("sRelation", rsp.gxname);
                        i.putExtra("Nickname", UserSession.getNickname());
                        i.putExtra("BaobaoUID", rsp.uid);
                        InviteBabyActivity.this.startActivity(i);
                    }
                    InviteBabyActivity.this.finish();
                }
            });
            // Cancel only closes the dialog; the child is already in the session.
            alertDialog.setPositiveButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.regist_input_request_code;
    }

    @Override
    protected int getRightImageResId() {
        return 0;
    }
}
