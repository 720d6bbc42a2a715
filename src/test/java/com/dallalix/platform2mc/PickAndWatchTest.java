/*
 * Drives the device list and live preview end to end through AppDriver, using a generated platform
 * file with two root folders. The first folder holds three desk channels: one is offline and one
 * comes from another maker. The second holds 40 single-channel cameras. The test ticks channels
 * until the 36-channel cap refuses more, starts preview, reads the four windows and the page
 * indicator, and flings between pages. It then simulates a fresh process and checks that the same
 * play list comes back. Every helper reads the static fragments MainActivity exposes and advances
 * the driver's clock after acting, so posted work runs before the assert.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.LivePreviewContainer;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tick channels (36 at most, offline refused), select all, confirm, first page plays, fling pages, play list restored at the next start. */
@RunWith(RobolectricTestRunner.class)
public class PickAndWatchTest {
	/**
	 * Not final: the restart step replaces it with a new driver, and every helper reads this
	 * field, so the helpers follow the new driver.
	 */
	private AppDriver phone = new AppDriver();

	@Test
	public void pickAndWatch() throws Exception {
		// Desk A and Desk C are online and Desk B is offline. Desk C's only stream names a
		// different maker, which the run later reports as a failed preview.
		StringBuilder devices = new StringBuilder("{\"id\": \"desk\", \"alias\": \"Desk\", \"groups\": [\"g1\"], \"channels\": ["
				+ channel("Desk A", true, "dallalix") + "," + channel("Desk B", false, "dallalix") + "," + channel("Desk C", true, "acme") + "]}");
		// Appends 40 more devices to the second group, named Cam 01 to Cam 40 by the zero-padded
		// format, so the cap can be reached from one folder.
		for (int i = 1; i <= 40; i++) {
			devices.append(String.format(",{\"id\": \"cam%02d\", \"alias\": \"Cam\", \"groups\": [\"g2\"], \"channels\": [%s]}", i, channel(String.format("Cam %02d", i), true, "dallalix")));
		}
		File data = File.createTempFile("platform", ".json");
		Files.write(data.toPath(), ("{\"server\": \"127.0.0.1\", \"platformType\": 2, \"users\": {\"admin\": \"admin123\"}, \"version\": {\"code\": \"1\", \"url\": \"\"},"
				+ "\"trees\": [{\"id\": \"\", \"name\": \"All\", \"version\": \"1\", \"root\": \"\"}],"
				+ "\"groups\": [{\"id\": \"g1\", \"name\": \"Office\", \"parent\": \"\"}, {\"id\": \"g2\", \"name\": \"Yard\", \"parent\": \"\"}],"
				+ "\"devices\": [" + devices + "]}").getBytes());
		// Points the platform.data property at the generated file before logging in, since every
		// assertion below depends on the app seeing exactly these devices.
		System.setProperty("platform.data", data.getPath());

		phone.loginAs("admin", "admin123", "127.0.0.1");
		MainActivity.mLivePreviewFragment.getView().findViewById(R.id.title_right_button).performClick();
		phone.advance(100);
		// Starting with nothing ticked must be refused with a toast while the list stays open.
		click(R.id.devicelist_start_preview_btn);
		assertEquals("No channel is selected", ShadowToast.getTextOfLatestToast());
		// The root shows only the two folders. Rows load off the main thread, hence the wait
		// rather than an assert.
		phone.waitFor("2 rows", () -> rows() == 2);
		tap(0);
		phone.waitFor("3 rows, select all", () -> rows() == 3 && view(R.id.select_all).getVisibility() == View.VISIBLE);
		// Desk B is offline: neither this tap nor select all leaves it ticked, as the next assert
		// shows.
		tap(1);
		click(R.id.select_all);
		assertEquals("Desk A +, Desk B -, Desk C +", ticks());
		click(R.id.title_left_button);
		phone.waitFor("2 rows", () -> rows() == 2);
		tap(1);
		phone.waitFor("40 rows", () -> rows() == 40);
		// Two desk channels plus 35 cameras would make 37. The 35th camera tap is the one over the
		// cap of 36, so it raises the toast and the button stops counting at 36.
		for (int i = 0; i < 35; i++) {
			tap(i);
		}
		// Select all is hidden once the cap is reached.
		assertEquals(View.INVISIBLE, view(R.id.select_all).getVisibility());
		assertEquals("No more channels can be selected", ShadowToast.getTextOfLatestToast());
		assertEquals("Start preview (36)", ((TextView) view(R.id.devicelist_start_preview_btn)).getText().toString());
		click(R.id.devicelist_start_preview_btn);
		assertEquals("Desk A playing, Desk C failed, Cam 01 playing, Cam 02 playing", windows());
		assertTrue(ShadowToast.showedToast("Desk C : Preview failed, 10006"));
		// 36 channels at four windows a page give 9 page dots.
		assertEquals(9, pages());
		// A leftward swipe shows the next four cameras; the rightward one returns to the first
		// page.
		fling(-300);
		assertEquals("Cam 03 playing, Cam 04 playing, Cam 05 playing, Cam 06 playing", windows());
		fling(300);
		assertEquals("Desk A playing, Desk C failed, Cam 01 playing, Cam 02 playing", windows());

		// The next start: a new process has no session and no shown fragment.
		Constant.isLogIn = false;
		// Clearing the shown fragment and the toasts makes the second login build its screens and
		// toasts anew. The asserts below can therefore only pass if the play list was kept and
		// restored.
		MainActivity.mMainFragment = null;
		ShadowToast.reset();
		phone = new AppDriver();
		phone.loginAs("admin", "admin123", "127.0.0.1");
		assertEquals("Desk A playing, Desk C failed, Cam 01 playing, Cam 02 playing", windows());
		assertTrue(ShadowToast.showedToast("Desk C : Preview failed, 10006"));
		assertEquals(9, pages());
	}

	/**
	 * Builds one channel's JSON with a single 1280x720 OriginalStream, whose maker decides whether
	 * it can be played.
	 */
	private static String channel(String name, boolean online, String maker) {
		return "{\"name\": \"" + name + "\", \"online\": " + online + ", \"streams\": [{\"width\": 1280, \"height\": 720, \"maker\": \"" + maker + "\", \"desc\": \"OriginalStream\"}]}";
	}

	/**
	 * Looks up views in the device list fragment's current view, so it reflects whichever instance
	 * is shown now.
	 */
	private View view(int id) {
		return MainActivity.mDeviceListFragment.getView().findViewById(id);
	}

	/**
	 * Waits 300 ms after the click so that posted UI work and toasts settle before the caller
	 * asserts.
	 */
	private void click(int id) {
		view(id).performClick();
		phone.advance(300);
	}

	/**
	 * Counts adapter items, not laid-out children, so rows scrolled out of view are included.
	 */
	private int rows() {
		return ((ListView) view(R.id.devicelist)).getCount();
	}

	/** Scrolls the row into view and taps it. */
	private void tap(int position) {
		ListView list = (ListView) view(R.id.devicelist);
		list.setSelection(position);
		phone.advance(50);
		// ListView keeps only visible rows as children, so the child index is the position minus
		// the first visible one. For example, position 34 with row 30 first is child 4.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		phone.advance(50);
	}

	/**
	 * Reads only the rows currently laid out, telling a tick by the checkbox drawable's resource
	 * id.
	 */
	private String ticks() {
		ListView list = (ListView) view(R.id.devicelist);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int check = shadowOf(((ImageView) row.findViewById(R.id.checkbox)).getDrawable()).getCreatedFromResId();
			s.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.name)).getText()).append(check == R.drawable.devicelist_selected ? " +" : " -");
		}
		return s.toString();
	}

	/**
	 * The indicator has one child per page.
	 */
	private static int pages() {
		return ((ViewGroup) MainActivity.mLivePreviewFragment.getView().findViewById(R.id.page_indicator)).getChildCount();
	}

	/**
	 * Waits 500 ms first so play results reach the windows. A window counts as playing only with
	 * STATE_PLAYING and a play id other than -1; any state other than playing or failed is printed
	 * by its number.
	 */
	private String windows() {
		phone.advance(500);
		StringBuilder s = new StringBuilder();
		for (LivePreviewContainer w : LivePreviewFragment.mContainers) {
			String state = w.mPlayStatus == LivePreviewContainer.STATE_PLAYING && w.getPlayId() != -1 ? "playing" : w.mPlayStatus == LivePreviewContainer.STATE_FAIL ? "failed" : "state " + w.mPlayStatus;
			s.append(s.length() > 0 ? ", " : "").append(((TextView) w.findViewById(R.id.window_preview_text_state_info)).getText()).append(' ').append(state);
		}
		return s.toString();
	}

	/** A quick horizontal swipe over the first window. */
	private void fling(int dx) {
		// Down at x 150, a move halfway, and the lift at 150 plus dx within 20 ms, quick enough to
		// act as a fling. A negative dx swipes left.
		View w = LivePreviewFragment.mContainers[0];
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150 + dx / 2, 100, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150 + dx, 100, 0));
		phone.advance(100);
	}
}
