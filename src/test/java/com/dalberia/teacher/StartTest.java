/*
 * Robolectric tests of the app's first screen: launching opens WelcomeActivity with a splash
 * dialog, its button leads to the login form, and a second launch skips the dialog and goes on to
 * the login form.
 */
package com.dalberia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.bellarix.UI.ui.user.LoginActivity;
import com.dalberia.teacher.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsTheSplashWhoseButtonLeadsToTheLoginForm() throws Exception {
		WelcomeActivity welcome = (WelcomeActivity) launch();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// While the splash dialog is up, no activity has been started yet; only pressing its
		// button moves on.
		assertNull(shadowOf(welcome).peekNextStartedActivity());

		clickInDialog(R.id.splash_in);
		LoginActivity login = follow(welcome, LoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.etAccount).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btLogin).getVisibility());
	}

	@Test
	public void theSplashShowsOnlyOnTheFirstRun() throws Exception {
		WelcomeActivity first = (WelcomeActivity) launch();
		clickInDialog(R.id.splash_in);
		follow(first, LoginActivity.class);
		// Clears the recorded dialogs, so the null check after the second launch passes only if
		// that launch showed none itself.
		ShadowDialog.reset();

		WelcomeActivity second = (WelcomeActivity) launch();
		assertNull(ShadowDialog.getLatestDialog());
		follow(second, LoginActivity.class);
	}
}
