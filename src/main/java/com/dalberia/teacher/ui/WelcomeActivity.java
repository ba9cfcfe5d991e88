/*
 * Decides where the app goes at start-up. onCreate removes all WebView cookies, then either adds a
 * SplashDialog or calls routeOnStart, which picks between LoginActivity, a login with the stored
 * credentials, or routing on the session already held. Routing leads to MainActivity, to
 * LoginActivity, or to a toast and a logout. Each LoginActivity start uses REQUEST_CODE_LOGIN, and
 * onActivityResult routes again on RESULT_OK or finishes.
 */
package com.dalberia.teacher.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.dalberia.teacher.R;
import com.bellarix.UI.XltbgApplication;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.user.ReqLogin;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.bellarix.UI.ui.SplashDialog;
import com.bellarix.UI.ui.user.LoginActivity;
import com.bellarix.UI.util.AccountManager;
import com.bellarix.UI.util.FragmentUtil;
import com.bellarix.UI.util.Logger;

public class WelcomeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private static final int REQUEST_CODE_LOGIN = 105;
	private static final int REQUEST_CODE_OTHER_104 = 104;
	private static final int REQUEST_CODE_OTHER_103 = 103;
	private static final int REQUEST_CODE_OTHER_102 = 102;

	private static int COME_FROM_LAUNCHER = 1;
	private static int COME_FROM_LOGIN = 2;

	private static String COME_FROM_KEY = "comefrom";

	/**
	 * Uses the application context, so FLAG_ACTIVITY_NEW_TASK is needed to start an activity from
	 * outside an Activity. With isLogged false, the extra makes routeOnStart open LoginActivity
	 * instead of trying stored credentials. clearSession runs on both paths.
	 */
	public static void launch(boolean isLogged) {
		Intent intent = new Intent(XltbgApplication.getContext(),
				WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!isLogged) {
			intent.putExtra(COME_FROM_KEY, COME_FROM_LOGIN);
		}
		XltbgApplication.getInstance().clearSession();
		XltbgApplication.getContext().startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// createInstance has to come before the CookieSyncManager.getInstance call below, which
		// otherwise throws.
		CookieSyncManager.createInstance(XltbgApplication.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		// Until the splash was passed once (isShown("welcome")), routing does not run here. The
		// flow continues only when the splash_in view is clicked.
		if (!AccountManager.getInstance().isShown("welcome")) {
			SplashDialog dialog = SplashDialog.newInstance();
			FragmentUtil.addFragment(this, dialog, "SplashDialog");
		} else {
			routeOnStart();
		}
	}

	/**
	 * Needs both the stored username and the stored password to be non-empty, or else it opens
	 * LoginActivity. The login is asynchronous, and on success it continues in
	 * routeWithoutSession.
	 */
	private void loginWithSavedAccount() {
		if (!UserSession.getUsername().equals("")
				&& !UserSession.getPassword().equals("")) {
			final ReqLogin request = new ReqLogin(UserSession.getUsername(),
					UserSession.getPassword());
			UserSession.login(request, new ResponseCallback() {
				@Override
				public void onResponse(Object object, ServerError2 error) {
					handleLoginResponse((RspLogin) object, error);
				}

				public void handleLoginResponse(RspLogin rsp, ServerError2 error) {
					if (error == null) {
						// login succeeded
						routeWithoutSession();
					} else {

						Toast.makeText(getApplicationContext(),
								 error.getMessage(),
								Toast.LENGTH_LONG).show();
						// A failed login still enters MainActivity when a uid above 0 and a
						// username remain stored. For example, uid 42 with a saved name goes to
						// the main screen, while uid 0 goes to LoginActivity.
						if (UserSession.getUid() > 0
								&& UserSession.getUsername().length() != 0) {
							Logger.info("startActivity main activity");
							Intent mainIntent = new Intent(
									WelcomeActivity.this, MainActivity.class);
							startActivity(mainIntent);
							finish();
						} else {
							Intent intent = new Intent(WelcomeActivity.this,
									LoginActivity.class);
							startActivityForResult(intent, REQUEST_CODE_LOGIN);
						}
					}
				}
			});
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class),
					REQUEST_CODE_LOGIN);
		}
	}

	/**
	 * A uid of 0 or less opens LoginActivity with the stored credentials as extras. Otherwise
	 * group key 2 opens MainActivity. Key 3 gets the master message and any other key gets the
	 * parent message; then logoutAndGetUid runs, and this activity stays open with nothing
	 * started.
	 */
	private void routeWithoutSession() {

		if (UserSession.getUid() <= 0) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("username", UserSession.getUsername());
			intent.putExtra("password", UserSession.getPassword());
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
		} else {

			// only teacher accounts may enter this app
			if (UserSession.getGroupKey() == 2) {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else {
				String errorMessage = getString(R.string.welcome_please_install_parent_software);
				if (UserSession.getGroupKey() == 3) {
					errorMessage = getString(R.string.welcome_please_install_master_software);
				}
				Toast.makeText(getApplicationContext(), errorMessage,
						Toast.LENGTH_LONG).show();
				UserSession.logoutAndGetUid();

			}
		}
	}

	/**
	 * A COME_FROM_LOGIN intent wins over the session. Otherwise isLoginRequired chooses between
	 * logging in with saved credentials and routing on what is held. An intent without the extra
	 * reads as 0 and takes the session path.
	 */
	private void routeOnStart() {
		Intent intent = getIntent();
		if (intent != null
				&& intent.getIntExtra(COME_FROM_KEY, 0) == COME_FROM_LOGIN) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
		} else {
			if (UserSession.isLoginRequired()) {
				loginWithSavedAccount();
			} else {
				// router
				routeWithoutSession();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splash_in:
			// mark the splash shown
			AccountManager.getInstance().markShown("welcome");
			// The first run goes straight to LoginActivity, without trying saved credentials.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
		case REQUEST_CODE_OTHER_102:
		case REQUEST_CODE_OTHER_103:
		case REQUEST_CODE_OTHER_104:
			// RESULT_OK routes again, which may reopen LoginActivity if the uid is still 0 or
			// less. Any other result, such as backing out of login, finishes this activity. Other
			// request codes are ignored.
			if (resultCode == Activity.RESULT_OK) {
				// login or add info completed,
				routeWithoutSession();
			} else {
				finish();
			}
			break;
		}
	}

}
