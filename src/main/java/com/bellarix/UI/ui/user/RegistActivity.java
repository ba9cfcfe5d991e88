/*
 * Registration screen, started by LoginActivity with the current account and password as extras.
 * Validated input goes through a confirmation dialog, then UserSession.register, then an automatic
 * UserSession.login with the same credentials. A successful login ends in RESULT_OK. A failed
 * login returns RESULT_CANCELED carrying the credentials so the caller can refill its form. A
 * failed registration keeps the user here with a toast.
 */
package com.bellarix.UI.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bellarix.UI.event.FeedsListEvent;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.user.ReqLogin;
import com.bellarix.UI.server.bean.user.ReqRegist;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.server.bean.user.RspRegist;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.widget.dialog.AlertCommentDialog;
import com.xlt.bbg.library.R;

public class RegistActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private int fragmentId = 0;
	private EditText accountInput = null;
	private EditText passwordInput = null;
	private EditText confirmPasswordInput = null;
	private Button registButton = null;
	/**
	 * The confirmation dialog is kept in a field so that its button listeners can dismiss it.
	 */
	private AlertCommentDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist);
		super.onCreate(savedInstanceState);
		String tempAccount = "";
		String tempPassword = "";
		Intent intent = getIntent();
		if (intent != null) {
			tempAccount = intent.getStringExtra("username");
			tempPassword = intent.getStringExtra("password");
		}
		registButton = (Button) findViewById(R.id.btRegist);
		registButton.setOnClickListener(this);
		accountInput = (EditText) findViewById(R.id.etAccount);
		// Editing the account clears the password; the confirm field is left as it is.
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
		confirmPasswordInput = (EditText) findViewById(R.id.etConfirmPassword);
		// An account extra is kept only if it is exactly 11 characters long, unlike
		// LoginActivity's digits-only test; anything else, including null, falls back to the
		// stored username. As in LoginActivity, the account is set first because that fires the
		// watcher and clears the password, which is then refilled.
		if (tempAccount != null && tempAccount.length() == 11) {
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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Logs the size of the event's feed list under the tag "test".
	 */
	public void onEventMainThread(FeedsListEvent event) {
		Log.i("test", Integer.toString(event.feedsList.size()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("lastFragmentId", fragmentId);
		Log.i("test", "onSaveInstanceState");

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btRegist) {
			hideSoftInput(passwordInput);
			String account = accountInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			String confirmPassword = confirmPasswordInput.getText().toString()
					.trim();
			// The checks run in order: account digits, password length, confirm length, then
			// equality. The first failure shows its toast and stops, so no dialog or request
			// follows.
			if (TextUtils.isEmpty(account) || !TextUtils.isDigitsOnly(account)) {
				Toast.makeText(this, R.string.regist_please_inputphone_number,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (password.length() < 6) {
				Toast.makeText(this, R.string.regist_please_input_password,
						Toast.LENGTH_LONG).show();
				return;
			}
			if (confirmPassword.length() < 6) {
				Toast.makeText(this,
						R.string.regist_please_input_confirm_password,
						Toast.LENGTH_LONG).show();
				return;
			}
			// This is reached only when both passwords have at least 6 characters.
			if (!password.equals(confirmPassword)) {
				Toast.makeText(this, R.string.regist_confirm_password_not_equals,
						Toast.LENGTH_LONG).show();
				return;
			}
			// A non-cancelable confirmation that shows the entered account. The negative button
			// only closes it so the user can correct the input; only the positive button submits.
			dialog = new AlertCommentDialog(this);
			dialog.setTitle(R.string.alter_title_tip);
			dialog.setCancelable(false);
			dialog.setNegativeButton(getString(R.string.regist_wrong_input_again),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
			dialog.setMessage(getString(R.string.regist_your_phone_number, account));
			dialog.setPositiveButton(getString(android.R.string.yes),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							submitRegist();

						}
					});
			dialog.show();

		}

	}

	private void submitRegist() {
		// Reads the fields again rather than reusing the values validated in onClick.
		String account = accountInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		showProgress(R.string.regist_registing);

		UserSession.register(new ReqRegist(account, password),
				new ResponseCallback() {
					@Override
					public void onResponse(Object response, ServerError2 error) {
						handleRegist((RspRegist) response, error);
					}

					public void handleRegist(RspRegist response,
							ServerError2 error) {
						// On success, it goes straight on to log in with the same credentials. A
						// server error is shown as a toast with the server's message, and the user
						// stays on the form.
						if (error == null) {
							dismissProgress();
							loginAfterRegist();
						} else {
							Toast.makeText(getApplicationContext(),
									error.getMessage(), Toast.LENGTH_LONG)
									.show();
							dismissProgress();
						}
					}
				});
	}

	public void loginAfterRegist() {
		showProgress(R.string.login_logining);
		// Logs in with the just-registered credentials. A failure shows no message here; instead
		// it hands the credentials back to LoginActivity through returnCredentials.
		UserSession.login(new ReqLogin(accountInput.getText().toString()
				.trim(), passwordInput.getText().toString().trim()),
				new ResponseCallback() {
					@Override
					public void onResponse(Object response, ServerError2 error) {
						handleLogin((RspLogin) response, error);
					}

					public void handleLogin(RspLogin response,
							ServerError2 error) {
						if (error == null) {
							dismissProgress();
							finishWithSuccess();
						} else {
							dismissProgress();
							returnCredentials();
						}
					}
				});
	}

	public void finishWithSuccess() {
		// UserSession.logout(true) runs before RESULT_OK is set; LoginActivity reacts to RESULT_OK
		// by finishing with RESULT_OK itself.
		UserSession.logout(true);
		setResult(RESULT_OK, new Intent());
		finish();
	}

	public void returnCredentials() {
		// RESULT_CANCELED with the trimmed credentials lets LoginActivity refill its form. It
		// keeps the account only if it is all digits, and the password only if it is longer than 5
		// characters.
		Intent result = new Intent();
		result.putExtra("username", accountInput.getText().toString().trim());
		result.putExtra("password", passwordInput.getText().toString().trim());
		setResult(RESULT_CANCELED, result);
		finish();
	}

	@Override
	protected int getTitleResId() {
		return R.string.regist_regist;
	}
}
