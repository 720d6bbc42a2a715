/*
 * Plays Lobby Entrance (dev-001:0) and checks which stream each quality choice opens by reading
 * the StartRealPlay lines in the SDK stub's log. A change of resolution or of the decoder setting
 * must restart the window with a new play id while it keeps playing. Choosing the current
 * resolution again must not restart it. The decoder switch goes through the settings screen, its
 * shared preference and the static flag the live view reads on return.
 */
package com.dallalix.platform2mc;

import static com.dallalix.platform2mc.LiveWindows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.LivePreviewContainer;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.ui.SettingsActivity;
import com.dallalix.platform2mc.utils.Constant;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Normal/better resolution restarts the window on the matching stream; the decoder setting is kept and restarts it. */
@RunWith(RobolectricTestRunner.class)
public class QualityDecoderTest {
	@Test
	public void qualityAndDecoder() throws Exception {
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		play(phone, "Headquarters", "Lobby", "Lobby Entrance");
		// dev-001 offers 1920x1080 OriginalStream (0) and 704x576 (1); normal plays the smaller one.
		assertTrue(lastPlay(), lastPlay().startsWith("StartRealPlay dev-001:0 stream 1 "));

		main.findViewById(R.id.resolution).performClick();
		TextView normal = main.findViewById(R.id.live_resolution_normal);
		TextView better = main.findViewById(R.id.live_resolution_better);
		assertTrue(main.findViewById(R.id.live_second_tool_resolution).isShown());
		// The current choice is drawn in the blue colour resource; normal is the default.
		assertEquals(blue(main), normal.getCurrentTextColor());
		// Play ids reveal a restart, because a restarted window gets a different id.
		int playId = window(0).getPlayId();
		better.performClick();
		phone.advance(100);
		assertTrue(lastPlay(), lastPlay().startsWith("StartRealPlay dev-001:0 stream 0 "));
		assertEquals(blue(main), better.getCurrentTextColor());
		// The choice is stored on the selected channel itself, in slot 0 of the selection.
		assertEquals(Constant.RESOLUTION_BETTER, Constant.sSelectedDevices[0].resolution);
		assertEquals(LivePreviewContainer.STATE_PLAYING, window(0).mPlayStatus);
		assertTrue(playId != window(0).getPlayId());
		// Choosing the resolution already shown does not restart the stream.
		playId = window(0).getPlayId();
		better.performClick();
		phone.advance(100);
		assertEquals(playId, window(0).getPlayId());
		// Going back to normal returns to the smaller stream 1.
		normal.performClick();
		phone.advance(100);
		assertTrue(lastPlay(), lastPlay().startsWith("StartRealPlay dev-001:0 stream 1 "));

		// Menu -> Settings -> hardware decoding, back: the stored choice restarts the playing window.
		playId = window(0).getPlayId();
		main.findViewById(R.id.title_left_button).performClick();
		phone.advance(500);
		main.findViewById(R.id.settings).performClick();
		phone.advance(500);
		assertTrue(phone.top() instanceof SettingsActivity);
		phone.top().findViewById(R.id.hardwaredec).performClick();
		// Hardware decoding stores SoftDecoder as false at once, before settings is left.
		assertFalse(main.getSharedPreferences("iPhoenix", Context.MODE_PRIVATE).getBoolean("SoftDecoder", true));
		phone.top().findViewById(R.id.title_left_button).performClick();
		phone.advance(500);
		assertTrue(phone.top() instanceof MainActivity);
		assertFalse(Constant.sSoftDecoder);
		assertTrue(playId != window(0).getPlayId());
		assertEquals(LivePreviewContainer.STATE_PLAYING, window(0).mPlayStatus);
		// The restart keeps the normal resolution chosen earlier, so stream 1 plays again.
		assertTrue(lastPlay(), lastPlay().startsWith("StartRealPlay dev-001:0 stream 1 "));
	}

	/**
	 * Gives the colour resource that a TextView's current text colour is compared against.
	 */
	private static int blue(MainActivity main) {
		return main.getResources().getColor(R.color.blue);
	}

	/**
	 * Keeps only the StartRealPlay lines and returns the newest. With none logged, get throws
	 * IndexOutOfBoundsException.
	 */
	private static String lastPlay() {
		List<String> log = sdkLog();
		log.removeIf(line -> !line.startsWith("StartRealPlay"));
		return log.get(log.size() - 1);
	}
}
