/*
 * Checks pan-tilt-zoom handling on the window playing Lobby Dome (dev-002:0) by reading the
 * commands the SDK stub logs. PTZ mode only turns on for a selected window that is playing, and
 * that window then becomes the full one. Gestures on it are turned into SetPtzControl and
 * SetPointMoveControl calls.
 */
package com.dallalix.platform2mc;

import static com.dallalix.platform2mc.LiveWindows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PTZ mode on a playing channel: a fling moves the camera then stops it, zoom, long press moves to a point. */
@RunWith(RobolectricTestRunner.class)
public class PtzTest {
	@Test
	public void ptz() throws Exception {
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		play(phone, "Headquarters", "Lobby", "Lobby Dome");
		LivePreviewFragment preview = (LivePreviewFragment) MainActivity.mMainFragment;

		// PTZ on an empty window does nothing.
		tap(phone, window(1));
		phone.advance(400);
		main.findViewById(R.id.ptz).performClick();
		assertFalse(preview.bPtzModeOn);
		assertFalse(main.findViewById(R.id.live_second_tool_ptz).isShown());

		// Selects the playing window before the PTZ button; the 400 ms wait lets the tap finish
		// first.
		tap(phone, window(0));
		phone.advance(400);
		main.findViewById(R.id.ptz).performClick();
		phone.advance(100);
		assertTrue(preview.bPtzModeOn);
		assertTrue(main.findViewById(R.id.live_second_tool_ptz).isShown());
		assertEquals(0, LivePreviewFragment.mFullContainer);

		// Remembers the log size so that only the commands from the gestures below are counted.
		int before = sdkLog().size();
		finger(phone, MotionEvent.ACTION_DOWN, window(0), 0.5f, 0.9f);
		// Moves go to y 0.7, 0.5, 0.3 and about 0.1, ten ms apart: a quick upward swipe from 0.9
		// of the height.
		for (float y = 0.7f; y > 0; y -= 0.2f) {
			phone.advance(10);
			finger(phone, MotionEvent.ACTION_MOVE, window(0), 0.5f, y);
		}
		finger(phone, MotionEvent.ACTION_UP, window(0), 0.5f, 0.1f);
		main.findViewById(R.id.zoom_in).performClick();
		List<String> sent = sdkLog().subList(before, sdkLog().size());
		// The swipe and the zoom tap together must send exactly four commands, with the command
		// codes in this order.
		assertEquals(4, sent.size());
		assertTrue(sent.get(0), sent.get(0).startsWith("SetPtzControl dev-002:0 cmd 2 "));
		assertTrue(sent.get(1), sent.get(1).startsWith("SetPtzControl dev-002:0 cmd 8 "));
		assertTrue(sent.get(2), sent.get(2).startsWith("SetPtzControl dev-002:0 cmd 9 "));
		assertTrue(sent.get(3), sent.get(3).startsWith("SetPtzControl dev-002:0 cmd 11 "));

		finger(phone, MotionEvent.ACTION_DOWN, window(0), 0.25f, 0.5f);
		// Holding for 700 ms makes it a long press.
		phone.advance(700);
		finger(phone, MotionEvent.ACTION_UP, window(0), 0.25f, 0.5f);
		// The expected point is in window pixels, truncated. For example, a 400x300 window gives
		// 100,150.
		String expected = "SetPointMoveControl dev-002:0 at " + (int) (0.25f * window(0).getWidth()) + "," + (int) (0.5f * window(0).getHeight());
		assertEquals(expected, sdkLog().get(sdkLog().size() - 1));
		// The long press in PTZ mode leaves the delete bar hidden.
		assertEquals(View.GONE, LivePreviewFragment.mDeleteBar.getVisibility());
	}
}
