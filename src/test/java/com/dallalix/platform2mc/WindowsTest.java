/*
 * Drives the live-preview screen end to end under Robolectric. After logging in and playing one
 * channel into the first window, it fills the second window from the device list. It then checks
 * selection, full screen, failure and retry, drag-to-delete, an aborted long press and remove-all.
 * Each UI step is followed by phone.advance so that posted callbacks and delayed handlers run
 * before the assertions read state. The saved play list's selected rows are counted alongside, and
 * they track the number of playing windows.
 */
package com.dallalix.platform2mc;

import static com.dallalix.platform2mc.LiveWindows.*;
import static com.dallalix.platform2mc.ui.LivePreviewContainer.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Select, full screen and back, add a source to an empty window, retry a failed one, drag one to the delete bar, long-press one and let go, remove all. */
@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
	@Test
	public void windows() throws Exception {
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		play(phone, "Headquarters", "Lobby", "Lobby Entrance");

		// The empty second window's add icon opens the device list to pick one channel for it.
		window(1).findViewById(R.id.window_center).performClick();
		phone.advance(500);
		tapRow(phone, "Lobby Entrance");
		// A channel that is already in a window is refused with a toast, and the list stays open,
		// so the next tap can still pick another channel.
		assertEquals("This channel is already playing", ShadowToast.getTextOfLatestToast());
		tapRow(phone, "Lobby Dome");
		phone.advance(500);
		assertEquals("LivePreviewFragment", MainActivity.mMainFragment.getClass().getSimpleName());
		assertEquals(STATE_PLAYING, window(1).mPlayStatus);
		assertEquals("Lobby Dome", status(1));
		// One selected row for each playing window: Lobby Entrance in window 0 and Lobby Dome in
		// window 1.
		assertEquals(2, playListRows(main));

		LivePreviewFragment preview = (LivePreviewFragment) MainActivity.mMainFragment;
		tap(phone, window(1));
		phone.advance(400);
		assertEquals(1, preview.mSelectIndex);
		// Two taps 100 ms apart count as a double tap and make the window full screen, while a tap
		// followed by a 400 ms wait only selects it.
		tap(phone, window(1));
		phone.advance(100);
		tap(phone, window(1));
		phone.advance(400);
		assertEquals(1, LivePreviewFragment.mFullContainer);
		// In full screen the other windows are squeezed to a width of 1 rather than taken out of
		// the layout.
		assertEquals(1, window(0).getWidth());
		main.findViewById(R.id.multi_screen).performClick();
		phone.advance(100);
		assertEquals(-1, LivePreviewFragment.mFullContainer);
		assertEquals(window(0).getWidth(), window(1).getWidth());

		// dev-002 carries the Lobby Dome channel, so taking it offline fails window 1 and turns
		// its centre icon into the retry drawable.
		Constant.mCuSdk.simulate("dev-002", false);
		phone.advance(100);
		assertEquals(STATE_FAIL, window(1).mPlayStatus);
		ImageView center = window(1).findViewById(R.id.window_center);
		assertEquals(R.drawable.window_retry_video_source, shadowOf(center.getDrawable()).getCreatedFromResId());
		// The device must be back online before the retry click, or the replay would fail again.
		Constant.mCuSdk.simulate("dev-002", true);
		center.performClick();
		phone.advance(100);
		assertEquals(STATE_PLAYING, window(1).mPlayStatus);

		// Long press on the first window, drag it onto the delete bar and let go.
		finger(phone, MotionEvent.ACTION_DOWN, window(0), 0.25f, 0.25f);
		// Holding for 700 ms passes the long-press delay before the finger moves, so the move
		// drags the window instead of scrolling.
		phone.advance(700);
		finger(phone, MotionEvent.ACTION_MOVE, window(0), 0.3f, 0.3f);
		phone.advance(50);
		finger(phone, MotionEvent.ACTION_MOVE, LivePreviewFragment.mDeleteBar, 0.5f, 0.5f);
		phone.advance(50);
		finger(phone, MotionEvent.ACTION_UP, LivePreviewFragment.mDeleteBar, 0.5f, 0.5f);
		phone.advance(100);
		assertEquals(STATE_EMPTY, window(0).mPlayStatus);
		// A play id of -1 marks a window that has no running play.
		assertEquals(-1, window(0).getPlayId());
		assertEquals(STATE_PLAYING, window(1).mPlayStatus);
		// Deleting the window also removes its row from the saved list, and the other window keeps
		// playing.
		assertEquals(1, playListRows(main));

		// A long press on the playing window lifted where it began: the drag view goes, the window stays.
		finger(phone, MotionEvent.ACTION_DOWN, window(1), 0.25f, 0.25f);
		phone.advance(700);
		assertEquals(View.VISIBLE, preview.mDragView.getVisibility());
		finger(phone, MotionEvent.ACTION_UP, window(1), 0.25f, 0.25f);
		phone.advance(100);
		assertEquals(View.GONE, preview.mDragView.getVisibility());
		assertEquals(View.GONE, LivePreviewFragment.mDeleteBar.getVisibility());
		assertEquals(STATE_PLAYING, window(1).mPlayStatus);
		assertEquals(1, playListRows(main));

		main.findViewById(R.id.remove_all_vs).performClick();
		phone.advance(100);
		for (int i = 0; i < 4; i++) {
			assertEquals(STATE_EMPTY, window(i).mPlayStatus);
			// Clearing a window also empties its caption.
			assertEquals("", status(i));
		}
		assertEquals(0, playListRows(main));
	}

	private static String status(int window) {
		// The caption text view in the window shows the channel name while it plays.
		return ((TextView) window(window).findViewById(R.id.window_preview_text_state_info)).getText().toString();
	}

	/** Rows of the saved play list that the next start restores. */
	private static int playListRows(MainActivity main) {
		// Only rows flagged selected = 1 are counted, and try-with-resources closes the cursor
		// even when getCount throws.
		try (Cursor c = main.getContentResolver().query(DeviceDatabaseHelper.ListItemColumnsOld.CONTENT_URI, null, "selected =?", new String[] { "1" }, null)) {
			return c.getCount();
		}
	}
}
