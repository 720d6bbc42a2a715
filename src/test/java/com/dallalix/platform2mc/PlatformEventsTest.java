/*
 * Starts preview on three channels from the stock platform data after switching off key frames on
 * dev-001's streams. It then drives platform events through the clock and the SDK stub's simulate
 * calls. Each stage asserts the latest toast and the window states, which follow tick order: Lobby
 * Entrance in window 0, Lobby Dome in 1 and Dock in 2.
 */
package com.dallalix.platform2mc;

import static com.dallalix.platform2mc.LiveWindows.*;
import static com.dallalix.platform2mc.ui.LivePreviewContainer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallalix.platform2mc.ui.LoginFragment;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Play failure, key-frame watchdog and disconnect fail their windows with their toasts; heartbeat loss goes back to login. */
@RunWith(RobolectricTestRunner.class)
public class PlatformEventsTest {
	@Test
	public void platformEvents() throws Exception {
		// The platform's data with dev-001's streams never sending a key frame.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/platform.json")), "UTF-8"));
		// Only the first channel of the first device in the stock file is changed; every other
		// stream keeps its key frames.
		JSONArray streams = data.getJSONArray("devices").getJSONObject(0).getJSONArray("channels").getJSONObject(0).getJSONArray("streams");
		for (int i = 0; i < streams.length(); i++) {
			streams.getJSONObject(i).put("keyFrame", false);
		}
		File file = File.createTempFile("platform", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
		System.setProperty("platform.data", file.getPath());

		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		main.findViewById(R.id.title_right_button).performClick();
		phone.settle();
		for (String row : new String[] { "Headquarters", "Lobby", "Lobby Entrance", "Lobby Dome" }) {
			tapRow(phone, row);
		}
		// Returns to the top of the tree to open the second folder.
		main.findViewById(R.id.root).performClick();
		phone.settle();
		// Dock is tapped twice: the first tap opens the folder and the second hits the channel row
		// of the same name that it revealed.
		for (String row : new String[] { "Warehouse", "Dock", "Dock" }) {
			tapRow(phone, row);
		}
		main.findViewById(R.id.devicelist_start_preview_btn).performClick();
		phone.advance(500);
		// Dock offers only another maker's stream: no stream to play.
		assertTrue(ShadowToast.showedToast("Dock : Preview failed, 10006"));
		assertEquals(STATE_FAIL, window(2).mPlayStatus);
		// Window 0 has a stream but no key frame yet, so it stays loading until the watchdog acts.
		assertEquals(STATE_LOADING, window(0).mPlayStatus);
		assertEquals(STATE_PLAYING, window(1).mPlayStatus);

		// Fifteen seconds is long enough for the missing key frame to fail the window.
		phone.advance(15000);
		assertEquals("Lobby Entrance : Preview failed, no key frame received", ShadowToast.getTextOfLatestToast());
		assertEquals(STATE_FAIL, window(0).mPlayStatus);
		// The window whose key frame came keeps playing.
		assertEquals(STATE_PLAYING, window(1).mPlayStatus);

		// dev-002 going offline fails only the window showing its channel.
		Constant.mCuSdk.simulate("dev-002", false);
		phone.advance(100);
		assertEquals("Lobby Dome is offline", ShadowToast.getTextOfLatestToast());
		assertEquals(STATE_FAIL, window(1).mPlayStatus);

		// With no device named, the loss is of the heartbeat itself: the session ends, the login
		// screen returns and every window is emptied.
		Constant.mCuSdk.simulate(null, false);
		phone.advance(100);
		assertEquals(main.getString(R.string.heart_beat_error), ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.mMainFragment instanceof LoginFragment);
		assertFalse(Constant.isLogIn);
		for (int i = 0; i < 4; i++) {
			assertEquals(STATE_EMPTY, window(i).mPlayStatus);
		}
	}
}
