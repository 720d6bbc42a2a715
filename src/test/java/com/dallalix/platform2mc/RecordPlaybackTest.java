/*
 * Walks through record review on the live screen. Channels are picked in the device list with a
 * start time, the first window plays the record found, and the timeline is scrolled and drawn to
 * see where records lie. The test covers a channel with no records, pausing and resuming across
 * drags, switching the record source, and capture and recording during playback with their files
 * in the camera folder. It ends by closing back to live preview. Helpers read views from the
 * fragment view kept in live, and each action advances the driver's clock.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dallalix.platform2mc.ui.LivePreviewContainer;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;

import java.io.File;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes the timeline's drawing produce real pixels, which recordAtCursor
 * reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPlaybackTest {
	/**
	 * Holds the live preview fragment's view, set once after login; every helper looks up views in
	 * it.
	 */
	private View live;

	@Test
	public void reviewRecords() throws Exception {
		// The timeline counts its days in UTC+8.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		live = MainActivity.mLivePreviewFragment.getView();
		menu(phone, R.id.review_record);
		assertEquals(main.getString(R.string.review_record_title), text(R.id.title));
		LivePreviewContainer window = LivePreviewFragment.mContainers[0];

		// Back Office has no records at the picked time, so the search fails with a toast and the
		// window stays empty.
		review(phone, "Headquarters", "Back Office");
		assertEquals(main.getString(R.string.search_record_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(LivePreviewContainer.STATE_EMPTY, window.mPlayStatus);

		review(phone, "Lobby", "Lobby Entrance");
		assertEquals(LivePreviewContainer.STATE_PLAYING, window.mPlayStatus);
		assertEquals("2024/06/01", text(R.id.currentDate));
		assertEquals("15:30:00", text(R.id.currentTime));
		// The pause icon shows while playback runs and the start icon while it is paused.
		assertTrue(recordAtCursor());
		assertIcon(R.id.record_review_start_pause, R.drawable.style_record_review_pause);

		// 150 minutes forward from 15:30 lands on 18:00, past the record. The third argument
		// allows one minute for pixel rounding.
		drag(phone, 150);
		assertEquals(18 * 60, minutesShown(), 1);
		assertIcon(R.id.record_review_start_pause, R.drawable.style_record_review_pause);
		assertFalse(recordAtCursor());
		// Pauses by hand. The next drag resumes playback anyway, as the pause icon after it shows.
		live.findViewById(R.id.record_review_start_pause).performClick();
		assertIcon(R.id.record_review_start_pause, R.drawable.style_record_review_start);
		drag(phone, -30);
		assertEquals(17 * 60 + 30, minutesShown(), 1);
		assertIcon(R.id.record_review_start_pause, R.drawable.style_record_review_pause);
		assertFalse(recordAtCursor());

		live.findViewById(R.id.record_type).performClick();
		phone.advance(1000);
		// Switching the record type stores 1 under RecType, where 2 is only the default used when
		// the key is unset. The other source has a record at 17:30 where the first had none, and
		// the position is kept.
		assertEquals(1, main.getSharedPreferences("iPhoenix", Context.MODE_PRIVATE).getInt("RecType", 2));
		assertIcon(R.id.record_type, R.drawable.style_record_type_platform);
		assertTrue(recordAtCursor());
		assertEquals(17 * 60 + 30, minutesShown(), 1);
		assertEquals(LivePreviewContainer.STATE_PLAYING, window.mPlayStatus);

		live.findViewById(R.id.record_review_capture).performClick();
		phone.advance(200);
		assertEquals(main.getString(R.string.check_capture), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Two clicks start and then stop a recording, which ends in a confirm dialog like the
		// capture's.
		live.findViewById(R.id.record_review_record).performClick();
		live.findViewById(R.id.record_review_record).performClick();
		phone.advance(200);
		assertEquals(main.getString(R.string.check_record), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The capture and the recording each leave exactly one file in the camera folder.
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		assertEquals(1, camera.listFiles((d, n) -> n.endsWith(".jpg")).length);
		assertEquals(1, camera.listFiles((d, n) -> n.endsWith(".mp4")).length);

		live.findViewById(R.id.record_review_close).performClick();
		phone.advance(500);
		// Closing clears the date, empties the window and returns the button to its start icon.
		assertEquals("----/--/--", text(R.id.currentDate));
		assertEquals(LivePreviewContainer.STATE_EMPTY, window.mPlayStatus);
		assertIcon(R.id.record_review_start_pause, R.drawable.style_record_review_start);
		menu(phone, R.id.navigation_live);
		assertEquals(main.getString(R.string.live_preview_title), text(R.id.title));
		assertEquals(View.VISIBLE, live.findViewById(R.id.live_second_tool_bar).getVisibility());
	}

	/**
	 * Opens the navigation drawer from the title's left button and taps the given item, waiting
	 * after each step.
	 */
	private void menu(AppDriver phone, int item) {
		live.findViewById(R.id.title_left_button).performClick();
		phone.advance(300);
		MainActivity.mNavigationFragment.getView().findViewById(item).performClick();
		phone.advance(500);
	}

	private String text(int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	/**
	 * Compares drawables by the resource id they were created from.
	 */
	private void assertIcon(int view, int drawable) {
		assertEquals(drawable, shadowOf(((ImageView) live.findViewById(view)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Uses hours and minutes only and drops seconds, so 17:30:00 gives 1050.
	 */
	private int minutesShown() {
		String[] t = text(R.id.currentTime).split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	/** Whether the timeline draws a record bar under its cursor (the middle of the visible part). */
	private boolean recordAtCursor() {
		View timeline = live.findViewById(R.id.timeline);
		Bitmap bitmap = Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888);
		timeline.draw(new Canvas(bitmap));
		View container = live.findViewById(R.id.timelinecontainer);
		// The x is the container's scroll plus half its width, sampled two pixels above the
		// timeline's bottom edge, and it must match the record colour exactly.
		return bitmap.getPixel(container.getScrollX() + container.getWidth() / 2, timeline.getHeight() - 2) == 0xFF0099FF;
	}

	/** A finger on the timeline moves it by the given minutes (6 hours a screen), playback paused meanwhile, and lifts. */
	private void drag(AppDriver phone, int minutes) {
		View container = live.findViewById(R.id.timelinecontainer);
		long now = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// A screen width holds 360 minutes, so the scroll in pixels is minutes times width over
		// 360, rounded. For example, 150 minutes on a 720-pixel container is 300 pixels. The
		// scroll is set directly between down and up rather than through move events.
		container.scrollTo(container.getScrollX() + Math.round(minutes * container.getWidth() / 360f), 0);
		phone.advance(100);
		// While the finger is down, playback must be paused.
		assertIcon(R.id.record_review_start_pause, R.drawable.style_record_review_start);
		container.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 20, 0));
		phone.advance(500);
	}

	/** Device list in record mode: opens the folders, ticks the channel, picks 2024-06-01 15:30 and confirms. */
	private void review(AppDriver phone, String... rows) {
		live.findViewById(R.id.title_right_button).performClick();
		phone.advance(100);
		for (String row : rows) {
			LiveWindows.tapRow(phone, row);
		}
		View list = MainActivity.mDeviceListFragment.getView();
		// Opens the time pickers. DatePicker.updateDate below takes a zero-based month.
		list.findViewById(R.id.select_record_time_bar).performClick();
		((DatePicker) list.findViewById(R.id.date_picker)).updateDate(2024, 5, 1);
		((TimePicker) list.findViewById(R.id.time_picker)).setHour(15);
		((TimePicker) list.findViewById(R.id.time_picker)).setMinute(30);
		list.findViewById(R.id.time_pick_done).performClick();
		list.findViewById(R.id.devicelist_start_preview_btn).performClick();
		// Gives the record search and the first play one second to finish.
		phone.advance(1000);
	}
}
