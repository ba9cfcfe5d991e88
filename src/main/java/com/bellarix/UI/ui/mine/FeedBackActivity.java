/*
 * Collects a free-text complaint or suggestion and an optional phone number, and posts them to the
 * server. A tap on the submit button hides the keyboard and rejects empty text with a toast.
 * Otherwise it shows a progress indicator and sends the request through MineApi. The callback
 * hides the progress and either shows a confirmation dialog or toasts the error, and closing that
 * dialog finishes the activity.
 */
package com.bellarix.UI.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.mine.ReqFeedBack;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.bellarix.UI.util.ToastUtil;
import com.xlt.bbg.library.R;

// 投诉建议
public class FeedBackActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private EditText contentEdit;
	private EditText phoneEdit;
	private Button submitButton;
	private LinearLayout dialLayout;
	
	/**
	 * Launches the screen with a plain intent; the activity reads no extras.
	 */
	public static void start(Context context) {
		Intent i = new Intent(context, FeedBackActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs, so that call already has this
		// content view in place.
		setContentView(R.layout.mine_feedback);
		super.onCreate(savedInstanceState);
		initViews();
		
	}
	
	private void initViews() {
		contentEdit = (EditText) findViewById(R.id.et_content);
		phoneEdit = (EditText) findViewById(R.id.et_telphone);
		submitButton = (Button) findViewById(R.id.bt_ok);
		dialLayout = (LinearLayout) findViewById(R.id.layout_dial);
		
		submitButton.setOnClickListener(this);
		dialLayout.setOnClickListener(this);
	}
	
	/**
	 * The submit button and the dial row both route here. Every tap hides the keyboard, but only
	 * the submit button starts a request.
	 */
	@Override
	public void onClick(View v) {
		//隐藏键盘
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (v.getId() == R.id.bt_ok) {
			submitFeedback();
		}
	}
	
	private void submitFeedback() {
		String content = contentEdit.getText().toString().trim();
		// The phone number is sent as entered, even when empty; only the content is validated.
		String feedbackTel = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.makeText(this, "请描述您遇到的问题或改进意见").show();
			return;
		}
		//提交反馈
		showProgress(R.string.alter_posting_hint);
		ReqFeedBack feedBack = new ReqFeedBack(feedbackTel, content);
		MineApi.addFeedback(feedBack, new ResponseCallback() {
			@Override
			public void onResponse(Object o, ServerError2 err) {
				handleResponse((RspPersonalInfo) o, err);
			}

			// A transport error or a res other than 1 yields a toast, and a res of 1 opens the
			// success dialog. A null response with no error only hides the progress, without a
			// message.
			public void handleResponse(RspPersonalInfo rsp, ServerError2 err) {
				String errMsg = null;
				
				if (err != null) {
					errMsg = err.getMessage();
				} else if (rsp != null) {
					if (rsp.res == 1) { //操作成功
						showSuccessDialog();
					} else {
						errMsg = rsp.msg;
					}
				}
				
				dismissProgress();
				if (errMsg != null) {
					ToastUtil.makeText(FeedBackActivity.this, errMsg).show();
				}
			}
		});
	}
	
	private void showSuccessDialog() {
		final AlertCommentDialog alertDialog = new AlertCommentDialog(this);
		alertDialog.setMessage("您提交的反馈我们已经收到，我们会尽快处理，感谢您的来信！");
		// The dialog has one button, set through the negative slot. It closes the dialog and then
		// finishes the activity.
		alertDialog.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						FeedBackActivity.this.finish();
					}
				});
		alertDialog.show();
	}

	@Override
	protected int getTitleResId() {
		return R.string.mine_feedback_name;
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected int getRightImageResId() {
		return 0;
	}
}
