/*
 * Logs in and fills windows through the LiveWindows play helper, then switches audio with the
 * volume button and taps windows. After each step Constant.enabledAudioPlayId is checked: it is -1
 * when no stream has audio and otherwise equals the selected window's getPlayId.
 */
package com.dallalix.platform2mc;

import static com.dallalix.platform2mc.LiveWindows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Live audio is on the selected window's stream and follows the selection. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	@Test
	public void audioFollowsSelection() throws Exception {
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		play(phone, "Headquarters", "Lobby", "Lobby Entrance", "Lobby Dome");
		// Audio starts disabled, so playing gives no stream audio.
		assertEquals(-1, Constant.enabledAudioPlayId);

		ImageView volume = main.findViewById(R.id.volumn);
		volume.performClick();
		assertTrue(Constant.bAudioEnable);
		// With audio enabled the button shows style_volumn_off, and after it is disabled it shows
		// style_volumn_on.
		assertEquals(R.drawable.style_volumn_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
		assertEquals(window(0).getPlayId(), Constant.enabledAudioPlayId);

		tap(phone, window(1));
		// 400 ms lets the selection change reach the audio setting.
		phone.advance(400);
		assertEquals(window(1).getPlayId(), Constant.enabledAudioPlayId);

		// Selecting an empty window leaves no stream with audio.
		tap(phone, window(3));
		phone.advance(400);
		assertEquals(-1, Constant.enabledAudioPlayId);
		tap(phone, window(0));
		phone.advance(400);
		assertEquals(window(0).getPlayId(), Constant.enabledAudioPlayId);

		volume.performClick();
		assertEquals(R.drawable.style_volumn_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
		tap(phone, window(1));
		phone.advance(400);
		// With audio disabled, selecting another window gives no stream audio.
		assertEquals(-1, Constant.enabledAudioPlayId);
	}
}
