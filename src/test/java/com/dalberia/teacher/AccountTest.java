/*
 * Robolectric tests of the teacher app's account flows: login, refusal of parent and master
 * accounts, wrong or empty input, automatic login after a restart, registration, password reset by
 * SMS code, the forced change of a default password, a change with the old password, logout,
 * switching accounts and an expired session. Each test drives real activities by typing into views
 * and clicking buttons. It then waits for an activity to finish, a toast to appear or a next
 * activity to be started. It checks the outcome through UserSession and the test server's session
 * count, SMS codes and password checks.
 */
package com.dalberia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.cache.TaskWorker;
import com.bellarix.UI.ui.mine.SetActivity;
import com.bellarix.UI.ui.user.ChangePasswordActivity;
import com.bellarix.UI.ui.user.LoginActivity;
import com.bellarix.UI.ui.user.RegistActivity;
import com.dalberia.teacher.ui.MainActivity;
import com.dalberia.teacher.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {

	/**
	 * Reaches the login form the way a user does: the welcome screen's splash dialog is entered,
	 * and the LoginActivity it starts is followed.
	 */
	private LoginActivity loginForm() throws Exception {
		WelcomeActivity welcome = (WelcomeActivity) launch();
		clickInDialog(R.id.splash_in);
		return follow(welcome, LoginActivity.class);
	}

	/**
	 * Fills both fields and presses login without waiting; callers wait for the form to finish or
	 * for a toast.
	 */
	private void tryLogin(LoginActivity login, String user, String password) {
		type(login, R.id.etAccount, user);
		type(login, R.id.etPassword, password);
		click(login, R.id.btLogin);
	}

	@Test
	public void aTeacherLogsInToTheMainScreen() throws Exception {
		MainActivity main = loginAsTeacher();
		assertFalse(main.isFinishing());
		// A single teacher login leaves group key 2 in the session and exactly one session on the
		// server.
		assertEquals(2, UserSession.getGroupKey());
		assertEquals(1, server.sessionCount());
	}

	@Test
	public void theSessionHoldsWithTheServersTokenWhole() throws Exception {
		// the server's cookie is a padded base64 token (ending in '='), with Path and HttpOnly
		loginAsTeacher();
		// Nothing further may be started after the login, such as the screen a lost session would
		// lead to.
		assertNull("logged out", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void parentAndMasterAccountsAreToldToInstallTheirAppAndStayOut() throws Exception {
		// the last parent has no baby yet
		String[][] accounts = { { "13900000001", "parent1" }, { "13700000001", "master1" },
				{ "13900000008", "parent8" } };
		int[] messages = { R.string.welcome_please_install_parent_software,
				R.string.welcome_please_install_master_software, R.string.welcome_please_install_parent_software };
		// Each round launches the app anew, so one account's refusal cannot carry over to the
		// next.
		for (int i = 0; i < accounts.length; i++) {
			WelcomeActivity welcome = (WelcomeActivity) launch();
			// The welcome screen may already have started the next screen by itself, so the splash
			// dialog is entered only when nothing is pending.
			if (shadowOf(welcome).peekNextStartedActivity() == null) {
				clickInDialog(R.id.splash_in);
			}
			LoginActivity login = follow(welcome, LoginActivity.class);
			tryLogin(login, accounts[i][0], accounts[i][1]);
			waitFor("login", login::isFinishing);
			// The finished login's result goes back to the welcome screen. The checks below expect
			// its toast, no further screen and no logged-in uid.
			returnResult(welcome, login);
			assertEquals(text(messages[i]), toast());
			assertNull(shadowOf(welcome).getNextStartedActivity());
			assertTrue(UserSession.getUid() <= 0);
		}
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefusedByTheForm() throws Exception {
		LoginActivity login = loginForm();
		tryLogin(login, TEACHER, "wrong-password");
		// The toast carries the server's own message text, so the test waits for that exact
		// string.
		waitFor("the server's answer", () -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());

		// The empty fields are refused by the form itself. With the earlier wrong password, the
		// server still holds no session.
		tryLogin(login, "", TEACHER_PASSWORD);
		assertEquals(text(R.string.login_please_input_phone_number), toast());
		tryLogin(login, TEACHER, "");
		assertEquals(text(R.string.regist_please_input_password), toast());
		assertFalse(login.isFinishing());
		assertEquals(0, server.sessionCount());
	}

	@Test
	public void aNewStartLogsInAgainWithTheSavedAccount() throws Exception {
		loginAsTeacher();
		restartApp();

		WelcomeActivity welcome = (WelcomeActivity) launch();
		waitFor("the automatic login", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		// The count of 2 is the first login plus the automatic login after the restart.
		assertEquals("the login reached the server, a new session", 2, server.sessionCount());
		follow(welcome, MainActivity.class);
		assertEquals(TEACHER, UserSession.session.user_data.username);
	}

	@Test
	public void registeringMakesAnAccountAndLogsIn() throws Exception {
		LoginActivity login = loginForm();
		// the teacher app's login form offers no registration
		assertEquals(View.INVISIBLE, login.findViewById(R.id.tvRegist).getVisibility());

		// The registration screen is opened directly because the form's link to it is invisible.
		RegistActivity regist = start(new Intent(login, RegistActivity.class));
		type(regist, R.id.etAccount, "13812345678");
		type(regist, R.id.etPassword, "secret1");
		type(regist, R.id.etConfirmPassword, "secret2");
		click(regist, R.id.btRegist);
		// A confirmation that differs from the password is refused before the registration is
		// sent.
		assertEquals(text(R.string.regist_confirm_password_not_equals), toast());

		type(regist, R.id.etConfirmPassword, "secret1");
		click(regist, R.id.btRegist);
		clickInDialog(R.id.btn_positive);
		waitFor("registration and login", regist::isFinishing);
		assertTrue(server.checkPassword("13812345678", "secret1"));
		// After registering, the app returns to the welcome screen, which logs in with the new
		// account by itself.
		WelcomeActivity welcome = followApp(WelcomeActivity.class);
		waitFor("the automatic login", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		follow(welcome, MainActivity.class);
	}

	@Test
	public void aForgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
		LoginActivity login = loginForm();
		click(login, R.id.tvForgetPassword);
		ChangePasswordActivity change = follow(login, ChangePasswordActivity.class);
		type(change, R.id.tvAccount, TEACHER);
		click(change, R.id.tvGetsmscode);
		waitFor("the SMS code", () -> server.lastSms(TEACHER) != null);

		// Picks a code that surely differs from the one sent: when the server sent "000000" the
		// test types "111111", otherwise "000000".
		type(change, R.id.etSmscode, "000000".equals(server.lastSms(TEACHER)) ? "111111" : "000000");
		type(change, R.id.etNewPassword, "newpass1");
		type(change, R.id.etConfirmPassword, "newpass1");
		click(change, R.id.btChangePassword);
		waitFor("the refusal", () -> toast() != null && !change.isFinishing());
		// The refused code left the old password in place.
		assertTrue(server.checkPassword(TEACHER, TEACHER_PASSWORD));

		type(change, R.id.etSmscode, server.lastSms(TEACHER));
		click(change, R.id.btChangePassword);
		waitFor("the change", change::isFinishing);
		assertTrue(server.checkPassword(TEACHER, "newpass1"));

		// After the change, the old password is refused and only the new one logs in.
		LoginActivity again = start(new Intent(login, LoginActivity.class));
		tryLogin(again, TEACHER, TEACHER_PASSWORD);
		waitFor("the refusal", () -> "用户名或密码错误".equals(toast()));
		tryLogin(again, TEACHER, "newpass1");
		waitFor("login", again::isFinishing);
	}

	@Test
	public void theDefaultPasswordMustBeChangedOnTheFirstStart() throws Exception {
		// Logging in with "123456" makes the main screen open the password change with its notice
		// shown.
		MainActivity main = login("13800000002", "123456");
		ChangePasswordActivity change = follow(main, ChangePasswordActivity.class);
		assertEquals(View.VISIBLE, change.findViewById(R.id.llNotice).getVisibility());
		click(change, R.id.tvGetsmscode);
		waitFor("the SMS code", () -> server.lastSms("13800000002") != null);
		type(change, R.id.etSmscode, server.lastSms("13800000002"));
		type(change, R.id.etNewPassword, "mine123");
		type(change, R.id.etConfirmPassword, "mine123");
		click(change, R.id.btChangePassword);
		waitFor("the change", change::isFinishing);
		assertTrue(server.checkPassword("13800000002", "mine123"));
		// The session keeps the new password as well as the server.
		assertEquals("mine123", UserSession.getPassword());
	}

	@Test
	public void thePasswordIsChangedWithTheOldOne() throws Exception {
		MainActivity main = loginAsTeacher();
		// With type 2, the etSmscode field takes the old password instead of an SMS code, as the
		// checks below confirm.
		Intent intent = new Intent(main, ChangePasswordActivity.class).putExtra("type", 2);
		ChangePasswordActivity change = start(intent);
		type(change, R.id.etSmscode, "not-the-old-one");
		type(change, R.id.etNewPassword, "changed1");
		type(change, R.id.etConfirmPassword, "changed1");
		click(change, R.id.btChangePassword);
		waitFor("the refusal", () -> toast() != null);
		assertFalse(change.isFinishing());

		// the old password's field says so and hides what is typed in it, key by key; no SMS row
		assertEquals(View.GONE, change.findViewById(R.id.llPhonenumber).getVisibility());
		EditText old = change.findViewById(R.id.etSmscode);
		assertEquals(text(R.string.change_password_old_password), old.getHint().toString());
		assertTrue(old.getTransformationMethod() instanceof PasswordTransformationMethod);
		old.setText("");
		// The old password is entered as virtual-keyboard key events, so the field receives it key
		// by key rather than through setText.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(TEACHER_PASSWORD.toCharArray())) {
			old.dispatchKeyEvent(key);
		}
		click(change, R.id.btChangePassword);
		waitFor("the change", change::isFinishing);
		assertTrue(server.checkPassword(TEACHER, "changed1"));
	}

	/** Logs out from the settings screen, confirmed, until the app starts its next screen. */
	static void logOut(MainActivity main) throws Exception {
		SetActivity set = start(new Intent(main, SetActivity.class));
		click(set, R.id.layout_exit);
		// In this confirmation dialog, the negative button is the one that goes ahead with the
		// logout.
		clickInDialog(R.id.btn_negative);
		waitFor("the logout", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	@Test
	public void loggingOutLeadsBackToTheLoginForm() throws Exception {
		logOut(loginAsTeacher());
		// Logging out ends the account's session on the server.
		assertEquals(0, server.sessionCount());
		WelcomeActivity welcome = followApp(WelcomeActivity.class);
		follow(welcome, LoginActivity.class);

		// the next start logs in by itself no more; the phone number stays filled in
		restartApp();
		LoginActivity login = follow(launch(), LoginActivity.class);
		assertEquals(TEACHER, shown(login, R.id.etAccount));
		assertEquals("", shown(login, R.id.etPassword));
		assertEquals(0, server.sessionCount());
	}

	@Test
	public void anotherAccountsLoginLeavesOneUploadQueueRunning() throws Exception {
		logOut(loginAsTeacher());
		LoginActivity login = follow(followApp(WelcomeActivity.class), LoginActivity.class);
		tryLogin(login, "13800000003", "teacher3");
		waitFor("login", login::isFinishing);
		// The wait ends only when exactly two TaskWorker threads are alive, the second account's.
		// Any thread left from the first account keeps the count above two.
		waitFor("the first account's workers stopped",
				() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof TaskWorker).count() == 2);
	}

	@Test
	public void anExpiredSessionLeadsBackToTheLoginForm() throws Exception {
		MainActivity main = loginAsTeacher();
		// With the sessions expired, the password change request is the first to meet the expiry;
		// the app then starts another screen, which leads back to the login form.
		server.expireSessions();
		ChangePasswordActivity change = start(new Intent(main, ChangePasswordActivity.class).putExtra("type", 2));
		type(change, R.id.etSmscode, TEACHER_PASSWORD);
		type(change, R.id.etNewPassword, "changed1");
		type(change, R.id.etConfirmPassword, "changed1");
		click(change, R.id.btChangePassword);
		waitFor("the answer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		WelcomeActivity welcome = followApp(WelcomeActivity.class);
		follow(welcome, LoginActivity.class);
	}
}
