/*
 * Request-code screen: the entered code is checked with UserSession.verifyRequestCode. A success
 * dialog shows the nickname from UserSession.verifyResult, and confirming it logs in with the
 * credentials UserSession already holds. A successful login posts CountEvent(1) on EventBus and
 * closes the screen. Leaving by back posts CountEvent(-1), while the right action closes with no
 * event. Server errors are shown as toasts and leave the screen open.
 */
package com.bellarix.UI.ui.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bellarix.UI.event.CountEvent;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.user.ReqLogin;
import com.bellarix.UI.server.bean.user.ReqVerifyrequestcode;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.server.bean.user.RspVerifyrequestcode;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.xlt.bbg.library.R;

import de.greenrobot.event.EventBus;

public class RegistRequestActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private EditText requestCodeInput = null;
	private Button verifyButton = null;
	private AlertCommentDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist_request);
		super.onCreate(savedInstanceState);

		requestCodeInput = (EditText) findViewById(R.id.etrequestcode);
		verifyButton = (Button) findViewById(R.id.btVerify);
		verifyButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onRightClick(View v) {
		finish();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btVerify) {
			submitRequestCode();
		}

	}

	@Override
	protected int getTitleResId() {
		return R.string.regist_input_request_code;
	}

	private void submitRequestCode() {
		// The code is only trimmed; an empty code is still sent, and the server's error message is
		// what the user sees.
		String code = requestCodeInput.getText().toString().trim();
		showProgress(R.string.regist_request_verifying);
		UserSession.verifyRequestCode(new ReqVerifyrequestcode(code),
				new ResponseCallback() {
					@Override
					public void onResponse(Object response, ServerError2 error) {
						handleVerify((RspVerifyrequestcode) response, error);
					}

					public void handleVerify(RspVerifyrequestcode response,
							ServerError2 error) {
						if (error == null) {
							dismissProgress();
							showVerifiedDialog();
						} else {
							Toast.makeText(getApplicationContext(),
									error.getMessage(), Toast.LENGTH_LONG)
									.show();
							dismissProgress();
						}
					}
				});
	}

	public void showVerifiedDialog() {
		// Called only from the verify success branch; the nickname shown comes from
		// UserSession.verifyResult.
		String name = UserSession.verifyResult.nickname;
		dialog = new AlertCommentDialog(this);
		dialog.setTitle(R.string.alter_title_tip);
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.regist_request_success_notice, name));
		dialog.setPositiveButton(getString(android.R.string.yes),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						loginAfterVerify();

					}
				});
		dialog.show();
	}

	public void loginAfterVerify() {
		showProgress(R.string.login_logining);
		// Logs in with the username and password already held by UserSession, not with anything
		// typed on this screen.
		UserSession.login(new ReqLogin(UserSession.getUsername(),
				UserSession.getPassword()), new ResponseCallback() {
			@Override
			public void onResponse(Object response, ServerError2 error) {
				handleLogin((RspLogin) response, error);
			}

			public void handleLogin(RspLogin response, ServerError2 error) {
				if (error == null) {
					dismissProgress();
					finishWithSuccess();
				} else {
					Toast.makeText(getApplicationContext(),
							error.getMessage(), Toast.LENGTH_LONG)
							.show();
					dismissProgress();
				}
			}
		});
	}

	public void finishWithSuccess() {

		// Success posts CountEvent(1) on the default EventBus after UserSession.logout(true); the
		// back paths post CountEvent(-1) instead.
		UserSession.logout(true);
		EventBus.getDefault().post(new CountEvent(1));

		finish();

	}

	@Override
	protected void onBackClick() {
		EventBus.getDefault().post(new CountEvent(-1));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 limits this to the first press of a held key, so -1 is posted once;
		// super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClick();
		}
		return super.onKeyDown(keyCode, event);
	}
}
