/*
 * Presses the live preview's record button in four situations and checks the file, the blinking
 * window icon, the MediaStore entry and the dialog. The situations are: no channel playing,
 * DCIM/Camera blocked by a plain file, a normal start, and a stop. Time is advanced by hand, so
 * each visibility check falls at a known point of the blink.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalRecordTest {
	@Test
	public void recordPlayingWindow() throws Exception {
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		View recorder = MainActivity.mLivePreviewFragment.getView().findViewById(R.id.recorder);
		View icon = LivePreviewFragment.mContainers[0].findViewById(R.id.recorder_icon);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// The current latest dialog is kept, so a later check can confirm that no new one
		// appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

		// With nothing playing, the press makes no file, no dialog and no icon.
		recorder.performClick();
		phone.advance(200);
		assertEquals(0, camera.listFiles((d, n) -> n.endsWith(".mp4")).length);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, icon.getVisibility());

		// Plays Front Desk from the Headquarters folder in window 0.
		LiveWindows.play(phone, "Headquarters", "Front Desk");
		// A plain file in place of the camera folder: the recording cannot start and nothing blinks.
		assertTrue(camera.delete() && camera.createNewFile());
		recorder.performClick();
		phone.advance(1000);
		assertEquals(main.getString(R.string.capture_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, icon.getVisibility());
		// The folder is restored before the real recording.
		assertTrue(camera.delete() && camera.mkdir());

		recorder.performClick();
		// The file is checked before any time passes, so it must exist as soon as the press is
		// handled.
		File[] videos = camera.listFiles((d, n) -> n.endsWith(".mp4"));
		assertEquals(1, videos.length);
		assertTrue(videos[0].length() > 0);
		phone.advance(1000);
		// The icon blinks: visible 1000 ms in, hidden 700 ms later, then visible again 500 ms
		// after that.
		assertEquals(View.VISIBLE, icon.getVisibility());
		phone.advance(700);
		assertEquals(View.GONE, icon.getVisibility());
		phone.advance(500);
		assertEquals(View.VISIBLE, icon.getVisibility());

		recorder.performClick();
		phone.advance(200);
		assertEquals(View.GONE, icon.getVisibility());
		// The last insert registers the new video with MediaStore under its file path.
		List<InsertStatement> rows = shadowOf(main.getContentResolver()).getInsertStatements();
		InsertStatement row = rows.get(rows.size() - 1);
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(videos[0].getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Video.Media.DATA));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog has the check-record title and the file path as its message.
		assertEquals(main.getString(R.string.check_record), shadowOf(dialog).getTitle().toString());
		assertEquals(videos[0].getAbsolutePath(), shadowOf(dialog).getMessage().toString());
		phone.advance(3000);
		// Three seconds later the icon is still hidden, so the blink stopped with the recording.
		assertEquals(View.GONE, icon.getVisibility());
	}
}
