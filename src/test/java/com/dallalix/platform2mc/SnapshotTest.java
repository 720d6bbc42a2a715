/*
 * Drives the live preview's capture button three times on one playing window: with storage
 * unmounted, with a plain file where the camera folder should be, and with a working folder. The
 * first two attempts must each end in a toast and open no new dialog. The last must write exactly
 * one JPEG under DCIM/Camera and record it in the media store. It must also offer the file in a
 * dialog whose positive button starts a view intent for images.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.dallalix.platform2mc.ui.LivePreviewContainer;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {
	@Test
	public void snapshotOfPlayingWindow() throws Exception {
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		LiveWindows.play(phone, "Headquarters", "Front Desk");
		// The first preview window, the one LiveWindows.play filled; capture is tried on a window
		// that is playing.
		LivePreviewContainer window = LivePreviewFragment.mContainers[0];
		assertEquals(LivePreviewContainer.STATE_PLAYING, window.mPlayStatus);
		View capture = MainActivity.mLivePreviewFragment.getView().findViewById(R.id.capture);

		// Taken before any capture, so the assertSame checks below prove that neither failed
		// capture opened a dialog of its own.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		capture.performClick();
		phone.advance(200);
		assertEquals(main.getString(R.string.sdCard_Unmounted), ShadowToast.getTextOfLatestToast());
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());

		// A plain file in place of the camera folder: the snapshot cannot be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// With &&, createNewFile runs only if delete succeeded, and File.delete removes a
		// directory only when it is empty, so this also shows that the unmounted attempt wrote
		// nothing there.
		assertTrue(camera.delete() && camera.createNewFile());
		capture.performClick();
		phone.advance(200);
		assertEquals(main.getString(R.string.capture_failed), ShadowToast.getTextOfLatestToast());
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
		// An empty folder again, so the third capture can succeed and the .jpg count below starts
		// from zero.
		assertTrue(camera.delete() && camera.mkdir());

		capture.performClick();
		phone.advance(200);
		File[] shots = camera.listFiles((d, n) -> n.endsWith(".jpg"));
		// Exactly one file also proves that the two failed attempts left no JPEG behind.
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
		List<InsertStatement> rows = shadowOf(main.getContentResolver()).getInsertStatements();
		// The newest insert is the one made for this capture.
		InsertStatement row = rows.get(rows.size() - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(shots[0].getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.check_capture), shadowOf(dialog).getTitle().toString());
		assertEquals(shots[0].getAbsolutePath(), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		// outside holds the intents that left the app; the newest is the one the positive button
		// started.
		Intent view = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
	}
}
