/*
 * Login screen: it prefills the account and password from intent extras or from the values stored
 * in UserSession, validates them, and calls UserSession.login, finishing with RESULT_OK on
 * success. The register and change-password screens are started for a result. onActivityResult
 * treats RESULT_OK from either one as a login and passes it up; otherwise it refills the fields
 * from the credentials they return. A text watcher clears the password whenever the account
 * changes, so wherever both fields are set, the account must be set first. Layout heights are
 * fixed once, from the display height, at the first window focus.
 */
package com.bellarix.UI.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.user.ReqLogin;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.xlt.bbg.library.R;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText accountInput = null;
	private EditText passwordInput = null;
	private TextView registView = null;
	private Button loginButton = null;
	private TextView forgetPasswordView = null;
	/**
	 * Set on the first window focus so that the height-based sizing in onWindowFocusChanged runs
	 * once per activity instance.
	 */
	private boolean layoutAdjusted = false;

	/**
	 * Request codes for the register and change-password screens; onActivityResult routes both
	 * through the same handling.
	 */
	private static final int REQUEST_CODE_REGIST = 106;
	private static final int REQUEST_CODE_FORGET_PASSWORD = 107;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		String tempAccount = "";
		String tempPassword = "";
		// The extras "username" and "password" prefill the form; a missing extra yields null, and
		// the checks below then fall back to UserSession.
		Intent intent = getIntent();
		if (intent != null) {
			tempAccount = intent.getStringExtra("username");
			tempPassword = intent.getStringExtra("password");
		}

		registView = (TextView) findViewById(R.id.tvRegist);
		registView.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.btLogin);
		loginButton.setOnClickListener(this);
		accountInput = (EditText) findViewById(R.id.etAccount);
		accountInput.setOnClickListener(this);
		// Any edit to the account clears the password, so a password stays paired only with the
		// account it was entered for.
		accountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				passwordInput.setText("");
			}
		});
		passwordInput = (EditText) findViewById(R.id.etPassword);
		passwordInput.setOnClickListener(this);
		forgetPasswordView = (TextView) findViewById(R.id.tvForgetPassword);
		forgetPasswordView.setOnClickListener(this);
		// 判断是否显示
		if (UserSession.appId.equals("1020")) {
			registView.setVisibility(View.VISIBLE);
		} else {
			registView.setVisibility(View.INVISIBLE);
		}

		// The account is filled before the password because setting the account text fires the
		// watcher above and clears the password field, which the next block then refills. An extra
		// such as "13800000000" is used; one containing letters falls back to the stored username.
		if (tempAccount != null && TextUtils.isDigitsOnly(tempAccount)) {
			accountInput.setText(tempAccount);
		} else {
			accountInput.setText(UserSession.getUsername());
		}

		// "More than 5 characters" matches the login check of at least 6, so a 4-character extra
		// gives way to the stored password.
		if (tempPassword != null && tempPassword.length() > 5) {
			passwordInput.setText(tempPassword);
		} else {
			passwordInput.setText(UserSession.getPassword());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once, at the first focus gain, using the display height: with a 1920-pixel display
		// the logo gets 960 pixels and the root gets the full 1920.
		if (hasFocus && !this.layoutAdjusted) {
			this.layoutAdjusted = true;
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int height = display.getHeight();
			View logoView = findViewById(R.id.logo_bg);
			LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height / 2);
			logoView.setLayoutParams(logoParams);
			View root = findViewById(R.id.root);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, height);
			root.setLayoutParams(params);
			root.requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		// These are independent if blocks, and each view id matches at most one of them.
		int id = v.getId();
		if (id == R.id.tvRegist) {
			hideSoftInput(passwordInput);
			Intent intent = new Intent(this, RegistActivity.class);
			intent.putExtra("username",
					accountInput.getText().toString().trim());
			intent.putExtra("password",
					passwordInput.getText().toString().trim());
			startActivityForResult(intent, REQUEST_CODE_REGIST);
		}

		if (id == R.id.btLogin) {
			hideSoftInput(passwordInput);
			String account = accountInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			// The account must be non-empty and all digits, and the trimmed password must have at
			// least 6 characters; either failure shows a toast and sends no request.
			if (TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account)) {
				Toast.makeText(this, R.string.login_please_input_phone_number,
						Toast.LENGTH_LONG).show();
				return;
			}

			if (password.length() < 6) {
				Toast.makeText(this, R.string.regist_please_input_password,
						Toast.LENGTH_LONG).show();
				return;
			}

			showProgress(R.string.login_logining);
			UserSession.login(new ReqLogin(account, password),
					new ResponseCallback() {
						@Override
						public void onResponse(Object response,
								ServerError2 error) {
							handleLogin((RspLogin) response, error);
						}

						public void handleLogin(RspLogin response,
								ServerError2 error) {
							// Success reports RESULT_OK to the caller and closes; on error only
							// the progress is dismissed, and the form stays open for another try
							// without a message.
							if (error == null) {
								dismissProgress();
								Intent intent = new Intent();
								LoginActivity.this
										.setResult(RESULT_OK, intent);
								finish();
							} else {
								dismissProgress();
							}
						}
					});
		}

		if (id == R.id.tvForgetPassword) {
			hideSoftInput(passwordInput);
			Intent intent = new Intent(this, ChangePasswordActivity.class);
			// The result still comes back under REQUEST_CODE_FORGET_PASSWORD even though
			// FLAG_ACTIVITY_CLEAR_TOP is set.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_CODE_FORGET_PASSWORD);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_REGIST:
		case REQUEST_CODE_FORGET_PASSWORD:
			// A successful register or password flow counts as a login, so RESULT_OK is passed up
			// to whoever started this screen. Otherwise, returned credentials, such as those
			// RegistActivity sends after a failed follow-up login, refill the form by the same
			// rules as onCreate. The account-before-password order matters here for the same
			// watcher reason.
			if (resultCode == RESULT_OK) {
				LoginActivity.this.setResult(RESULT_OK, new Intent());
				finish();
			} else if (data != null) {
				String tempAccount = data.getStringExtra("username");
				String tempPassword = data.getStringExtra("password");
				if (tempAccount != null
						&& TextUtils.isDigitsOnly(tempAccount)) {
					accountInput.setText(tempAccount);
				} else {
					accountInput.setText(UserSession.getUsername());
				}

				if (tempPassword != null && tempPassword.length() > 5) {
					passwordInput.setText(tempPassword);
				} else {
					passwordInput.setText(UserSession.getPassword());
				}
			}
			break;
		default:
			break;
		}
	}
}
