/*
 * Tests use one AppDriver each: launch or loginAs starts MainActivity, and advance and settle then
 * pump the main looper and replay every activity start or finish the app caused by editing stack.
 * start and finishTop make lifecycle calls in the system's order, pausing the old activity,
 * creating the new one and then stopping the old one. screen renders the top activity as text,
 * both for assertions and for the failure message of waitFor.
 */
package com.dallalix.platform2mc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as a phone does: the host set up as installed, the launcher activity started, the main
 * looper run, and each activity that the app starts brought up as the system would (MainActivity is
 * singleTask: a second start clears what is above it and reaches onNewIntent). Intents for other apps
 * are kept in {@link #outside}.
 */
public class AppDriver {
	/**
	 * Controllers in start order: index 0 is the launched MainActivity and the last entry is the
	 * one on top.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Intents with no component or another package's component, recorded instead of started.
	 */
	public final List<Intent> outside = new ArrayList<>();

	/** Permissions granted as an install does, storage mounted with its camera folder. */
	public static void setUpHost() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Every permission the manifest requests is granted, so runtime permission checks pass as
		// after an install.
		shadowOf(app).grantPermissions(permissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
		// AsyncTask work runs inline on the thread that posts it, so background tasks finish
		// within a looper step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public MainActivity launch() throws Exception {
		setUpHost();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher);
		stack.add(main);
		// setup runs create, start, postCreate, resume and visible; settle then follows whatever
		// the launcher activity starts, such as the splash.
		main.setup();
		settle();
		return main.get();
	}

	/** Launches, waits past the splash and logs in through the login screen's fields and button. */
	public MainActivity loginAs(String user, String password, String server) throws Exception {
		MainActivity main = launch();
		// 2500 ms lets the splash finish; AutoLoginFailTest shows it is still on top at 1900 ms.
		advance(2500);
		((EditText) main.findViewById(R.id.edt_login_username)).setText(user);
		((EditText) main.findViewById(R.id.edt_login_pwd)).setText(password);
		((EditText) main.findViewById(R.id.edt_login_server)).setText(server);
		main.findViewById(R.id.btn_login).performClick();
		// One second for the login result and the fragment change it causes.
		advance(1000);
		return main;
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Runs the looper for the given time, then settles. */
	public void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Runs the main looper and the activity starts and finishes it leads to, until nothing is left. */
	public void settle() {
		Application app = RuntimeEnvironment.getApplication();
		// Each round idles the looper and then handles one started activity or one finished top,
		// returning when neither is pending. The 100-round cap ends activities that keep starting
		// each other instead of hanging the test.
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				start(next);
			} else if (!finishTop()) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// A null component or a foreign package goes to outside and is never built.
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			outside.add(intent);
			return;
		}
		String name = intent.getComponent().getClassName();
		// A second MainActivity start while it is at the bottom tears down everything above it,
		// top first, then delivers onNewIntent.
		if (name.equals(MainActivity.class.getName()) && stack.get(0).get() instanceof MainActivity) {
			while (stack.size() > 1) {
				ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
				above.pause().stop().destroy();
			}
			ActivityController<? extends Activity> main = stack.get(0);
			main.newIntent(intent);
			// The intent is delivered first, so a stopped MainActivity sees it before restart,
			// start and resume run.
			if (!isResumed(main)) {
				main.restart().start().resume().visible();
			}
			return;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
			// The new activity is set up between pausing and stopping the one below it, the order
			// the system uses.
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			below.pause();
			ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent);
			stack.add(started);
			started.setup();
			below.stop();
		} catch (ClassNotFoundException e) {
			// A component of this package with no matching class fails the test at once.
			throw new IllegalStateException(e);
		}
	}

	/** A finished top activity goes and the one below comes back; MainActivity itself is never destroyed. */
	private boolean finishTop() {
		// False when only MainActivity is left or the top has not finished; that is what lets
		// settle return.
		if (stack.size() < 2 || !top().isFinishing()) {
			return false;
		}
		ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
		gone.pause();
		ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
		// The activity below comes back before the finished one is stopped and destroyed, as on a
		// device.
		if (!isResumed(back)) {
			back.restart().start().resume().visible();
		}
		gone.stop().destroy();
		return true;
	}

	private static boolean isResumed(ActivityController<? extends Activity> controller) {
		return controller.get().isResumed();
	}

	/** What a person sees: the activity, MainActivity's shown fragment and every visible text. */
	public String screen() {
		Activity activity = top();
		StringBuilder out = new StringBuilder("activity: ").append(activity.getClass().getSimpleName()).append('\n');
		// mMainFragment is static, so it is printed only when MainActivity is on top and the field
		// is set.
		if (activity instanceof MainActivity && MainActivity.mMainFragment != null) {
			out.append("fragment: ").append(MainActivity.mMainFragment.getClass().getSimpleName()).append('\n');
		}
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// Hidden views and all their children are skipped, since isShown also checks every
		// ancestor.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText prints its hint instead, e.g. an empty server field shows its
			// hint; a result that is still empty prints nothing.
			CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append(view instanceof EditText ? "field: " : "text: ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** Polls up to 10 s of real time (the device list loads on real threads), running the looper, until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition) {
		// Each pass checks the real-time deadline, sleeps 10 ms so worker threads can run, then
		// advances the looper clock by 10 ms. On timeout the AssertionError carries the
		// description and the current screen.
		for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); advance(10)) {
			if (System.nanoTime() > end) {
				throw new AssertionError(what + "\n" + screen());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
