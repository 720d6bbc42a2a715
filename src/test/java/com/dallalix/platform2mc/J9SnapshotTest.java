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
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.LivePreviewContainer;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class J9SnapshotTest {
	/** The app writes the file path (_data) as phones before Android 10 accept; Robolectric's fake media provider refuses it. */
	@BeforeClass
	public static void legacyMediaStore() {
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	@Test
	public void snapshotOfPlayingWindow() throws Exception {
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		playFrontDesk(phone);
		LivePreviewContainer window = LivePreviewFragment.mContainers[0];
		assertEquals(LivePreviewContainer.STATE_PLAYING, window.mPlayStatus);
		View capture = MainActivity.mLivePreviewFragment.getView().findViewById(R.id.capture);

		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		capture.performClick();
		phone.advance(200);
		assertEquals(main.getString(R.string.sdCard_Unmounted), ShadowToast.getTextOfLatestToast());
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		capture.performClick();
		phone.advance(200);
		File[] shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, shots.length);
		assertTrue(shots[0].length() > 0);
		List<InsertStatement> rows = shadowOf(main.getContentResolver()).getInsertStatements();
		InsertStatement row = rows.get(rows.size() - 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(shots[0].getAbsolutePath(), row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.check_capture), shadowOf(dialog).getTitle().toString());
		assertEquals(shots[0].getAbsolutePath(), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		Intent view = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
	}

	/** Shortest path to a playing channel: device list, Headquarters, tick Front Desk, confirm. */
	private static void playFrontDesk(AppDriver phone) throws InterruptedException {
		MainActivity.mLivePreviewFragment.getView().findViewById(R.id.title_right_button).performClick();
		phone.advance(100);
		tapRow(phone, "Headquarters");
		tapRow(phone, "Front Desk");
		MainActivity.mDeviceListFragment.getView().findViewById(R.id.devicelist_start_preview_btn).performClick();
		phone.advance(500);
	}

	/** Taps the list row of that name, waiting (up to 10 s) for the folder's loader thread to list it. */
	private static void tapRow(AppDriver phone, String name) throws InterruptedException {
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; phone.advance(10)) {
			ListView list = (ListView) MainActivity.mDeviceListFragment.getView().findViewById(R.id.devicelist);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
					list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
					phone.advance(100);
					return;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no row " + name + "\n" + phone.screen());
	}
}
