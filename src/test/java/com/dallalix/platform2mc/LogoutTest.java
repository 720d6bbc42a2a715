/*
 * Logs in, opens the Headquarters folder, ticks Front Desk and starts it in window 0. It then
 * visits the user screen twice through the sliding menu. Going back the first time must leave the
 * session and the stream running. Logging out the second time must return to the login fragment
 * with every window stopped, the selection cleared and both list tables empty.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.LoginFragment;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.ui.UserActivity;
import com.dallalix.platform2mc.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With a channel playing, the menu opens the user screen (back keeps the session); its log-out stops everything and shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	private final AppDriver phone = new AppDriver();
	private MainActivity main;

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the rows behind a table URI through the activity's content resolver.
	 */
	private int rows(Uri uri) {
		try (Cursor c = main.getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	/**
	 * Opens the sliding menu from the title bar and checks that it shows the logged-in name.
	 * Tapping the name then starts the user screen, which must be the top activity afterwards.
	 */
	private UserActivity openUserScreen() {
		main.findViewById(R.id.title_left_button).performClick();
		phone.advance(100);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals("admin", text(main, R.id.user_icon));
		main.findViewById(R.id.user_icon).performClick();
		phone.advance(100);
		return (UserActivity) phone.top();
	}

	@Test
	public void logoutFromUserScreen() throws Exception {
		main = phone.loginAs("admin", "admin123", "127.0.0.1");
		main.findViewById(R.id.title_right_button).performClick();
		phone.advance(100);
		ListView list = main.findViewById(R.id.devicelist);
		// Waits for the two root folders, then for the four Headquarters rows, with Front Desk
		// third.
		phone.waitFor("2 rows", () -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		phone.waitFor("4 rows", () -> list.getChildCount() == 4);
		assertEquals("Front Desk", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 0);
		phone.advance(300);
		main.findViewById(R.id.devicelist_start_preview_btn).performClick();
		phone.advance(1000);
		// A play id of -1 means the window is not playing, so anything else shows the stream
		// started.
		assertNotEquals(-1, LivePreviewFragment.mContainers[0].getPlayId());

		UserActivity user = openUserScreen();
		assertEquals("admin", text(user, R.id.user_name));
		assertEquals("127.0.0.1", text(user, R.id.ip));
		// The user screen's title-left button goes back to the main activity.
		user.findViewById(R.id.title_left_button).performClick();
		phone.advance(100);
		// Going back must keep the login and leave window 0 playing.
		assertTrue(phone.top() == main && Constant.isLogIn);
		assertNotEquals(-1, LivePreviewFragment.mContainers[0].getPlayId());

		openUserScreen().findViewById(R.id.log_out).performClick();
		phone.advance(500);
		assertTrue(phone.top() == main);
		assertTrue(MainActivity.mMainFragment instanceof LoginFragment);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertFalse(Constant.isLogIn);
		// Every one of the four windows must be stopped, not just the one that played.
		for (int i = 0; i < 4; i++) {
			assertEquals(-1, LivePreviewFragment.mContainers[i].getPlayId());
		}
		// Slot 0 of the selection no longer holds the Front Desk source.
		assertEquals(null, Constant.sSelectedDevices[0].getVideoSrcInfoSDK());
		// Both list tables are emptied by the log-out.
		assertEquals(0, rows(DeviceDatabaseHelper.ListItemColumns.CONTENT_URI));
		assertEquals(0, rows(DeviceDatabaseHelper.ListItemColumnsOld.CONTENT_URI));
	}
}
