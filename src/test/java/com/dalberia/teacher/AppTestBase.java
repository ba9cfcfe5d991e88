package com.dalberia.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bellarix.UI.server.CookieHttpStack;
import com.bellarix.UI.server.RequestHelper;
import com.bellarix.UI.server.cache.TaskScheduler;
import com.bellarix.UI.ui.user.LoginActivity;
import com.dalberia.teacher.ui.MainActivity;
import com.dalberia.teacher.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import server.BbqServer;

/**
 * Runs each test against a fresh replacement server (stubs/server) on 127.0.0.1, with the app's
 * server setting pointed at it, and drives the app's own screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String TEACHER = "13800000001";
	public static final String TEACHER_PASSWORD = "teacher1";

	protected BbqServer server;

	/** Every static field of the app's classes, as the first start in this sandbox left it. */
	private static Map<Field, Object> startStatics;

	@Before
	public void startServer() throws Exception {
		if (startStatics == null) {
			startStatics = appStatics();
		}
		server = BbqServer.start(0);
		System.setProperty(RequestHelper.SERVER_PROPERTY, server.getBaseUrl() + "bbq.php");
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		endProcess();
	}

	/** The app keeps its state in statics, which outlive the Application object of a test. */
	private static void endProcess() throws Exception {
		// the layout the last step asked for, drawn before the statics it reads go back to a start's
		shadowOf(Looper.getMainLooper()).idle();
		TaskScheduler.stop();
		RequestHelper.getQueue().cancelAll(request -> true);
		RequestHelper.getQueue().stop();
		CookieHttpStack.clearCookies();
		for (Map.Entry<Field, Object> e : startStatics.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		// made on first use
		clear("com.bellarix.UI.server.RequestHelper", "requestQueue");
		clear("com.bellarix.UI.server.LocalDatabase", "instance");
		clear("com.bellarix.UI.server.cache.TaskScheduler", "queue");
		clear("com.bellarix.UI.util.AccountManager", "instance");
		clear("com.bellarix.UI.util.SettingManager", "instance");
		clear("com.bellarix.UI.util.ImageOptions", "instance");
		clear("com.bellarix.UI.ui.mine.MineDataManager", "instance");
		clear("de.greenrobot.event.EventBus", "defaultInstance");
	}

	/** A new process of the app: its statics as at a start, what it saved on disk kept; the app's start runs again. */
	protected static void restartApp() throws Exception {
		endProcess();
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** Initialises every class of the app (as a new process would on first use) and reads its statics. */
	private static Map<Field, Object> appStatics() throws Exception {
		Map<Field, Object> values = new HashMap<>();
		Path classes = Paths.get("target", "classes");
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = classes.relativize(file).toString().replace(File.separatorChar, '.');
				if (!name.endsWith(".class") || !name.startsWith("com.bellarix.") && !name.startsWith("com.dalberia.")) {
					continue;
				}
				Class<?> c = Class.forName(name.substring(0, name.length() - 6), true, AppTestBase.class.getClassLoader());
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						values.put(f, f.get(null));
					}
				}
			}
		}
		return values;
	}

	private static void clear(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds; replies come in on Volley's threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until every request the app has sent is answered and its answer handled. */
	public static void waitForRequests() {
		waitFor("the app's requests", () -> {
			try {
				Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
				f.setAccessible(true);
				Set<?> current = (Set<?>) f.get(RequestHelper.getQueue());
				synchronized (current) {
					return current.isEmpty();
				}
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** The app starts as the launcher starts it. */
	protected Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(intent);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Starts the screen the given one asked for, and checks it is of the expected class. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(next);
	}

	/** Starts the screen that was started from the application context (e.g. WelcomeActivity.launch). */
	public static <T extends Activity> T followApp(Class<T> expected) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started from the application", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(next);
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		assertEquals(true, finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text a TextView under root shows. */
	public static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String shown(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	/** Taps the row or cell at position of a list or grid, scrolled to and laid out, as a finger would. */
	public static void tap(AdapterView<?> list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not laid out", row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main screen's "more" tab, opened. */
	public static View mineTab(MainActivity main) {
		click(main, R.id.main_bottom_more);
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).getView();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	/** From the start to the main screen: launcher, splash, login form, teacher's account. */
	protected MainActivity loginAsTeacher() throws Exception {
		return login(TEACHER, TEACHER_PASSWORD);
	}

	protected MainActivity login(String user, String password) throws Exception {
		WelcomeActivity welcome = (WelcomeActivity) launch();
		if (shadowOf(welcome).peekNextStartedActivity() == null) {
			clickInDialog(R.id.splash_in);
		}
		LoginActivity login = follow(welcome, LoginActivity.class);
		type(login, R.id.etAccount, user);
		type(login, R.id.etPassword, password);
		click(login, R.id.btLogin);
		waitFor("login", login::isFinishing);
		returnResult(welcome, login);
		MainActivity main = follow(welcome, MainActivity.class);
		waitForRequests();
		return main;
	}
}
