/*
 * Inflates the live preview layout, takes its record timeline and lays it out 360 px wide, so that
 * one pixel is one minute. It also catches every message the timeline sends to its handler. The
 * tests set the time directly, by scroll position or by a drag. They then check the shown date and
 * time, the scroll offset, the record range the timeline asks for, and where a record bar is
 * painted.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallalix.platform2mc.struct.DateObject;
import com.dallalix.platform2mc.ui.DeviceListFragment;
import com.dallalix.platform2mc.ui.TimeLine;
import com.dallalix.platform2mc.ui.TimeLineView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The record timeline: 6 hours a screen (360 px here, so 60 s a pixel), days counted in UTC+8. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeLineRulesTest {
	private static final long JUNE_1 = 1717171200L; // 2024-06-01 00:00 UTC+8
	/**
	 * Copies are kept because the looper recycles each Message once handleMessage returns.
	 */
	private final List<Message> sent = new ArrayList<>();
	private TimeLineView view;
	private View container;

	@Before
	public void timeline() {
		// Fixes the default zone so that day boundaries fall on UTC+8 midnights, matching JUNE_1.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		View screen = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.fragment_livepreview, null);
		view = (TimeLineView) screen.findViewById(R.id.timelineview);
		container = view.findViewById(R.id.timelinecontainer);
		view.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(Message.obtain(msg));
			}
		});
		view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 360, 100);
	}

	@Test
	public void recordsAskedFromTheDayBeforeToTheDayAfter() {
		// At 15:00 on the first day the range runs from the previous midnight to the last second
		// of the next day: three whole days.
		assertArrayEquals(new int[] { (int) JUNE_1 - 86400, (int) JUNE_1 + 2 * 86400 - 1 }, asked(JUNE_1 + 15 * 3600));
		// A fresh view, so that the earlier request is not still the last message.
		timeline();
		// One second before midnight still belongs to the previous day, so the whole range moves a
		// day earlier.
		assertArrayEquals(new int[] { (int) JUNE_1 - 2 * 86400, (int) JUNE_1 + 86400 - 1 }, asked(JUNE_1 - 1));
		timeline();
		assertArrayEquals(new int[] { (int) JUNE_1 - 86400, (int) JUNE_1 + 2 * 86400 - 1 }, asked(JUNE_1));
	}

	@Test
	public void positionCountsFromTheStartOfTheDayBefore() {
		view.setDatetime(JUNE_1 + 15 * 3600 + 1800);
		// 24 hours of the day before plus 15.5 hours, at 60 px an hour, is 2370 px.
		assertEquals((24 + 15) * 60 + 30, container.getScrollX());
		assertEquals("15:30:00", text(R.id.currentTime));
		view.setDatetimeByPos((24 + 16) * 60);
		assertEquals("16:00:00", text(R.id.currentTime));
		sent.clear();
		// 3000 px is 26 hours past the start of the first day, so the time becomes 02:00 on the
		// next day.
		view.setDatetimeByPos((24 + 26) * 60);
		assertEquals("2024/06/02", text(R.id.currentDate));
		assertEquals("02:00:00", text(R.id.currentTime));
		// The timeline re-centres on the new day: 26 h of pixels minus the 24 h of the old day
		// before leaves 1560 px, and the range asked for moves a day later.
		assertEquals((24 + 2) * 60, container.getScrollX());
		assertArrayEquals(new int[] { (int) JUNE_1, (int) JUNE_1 + 3 * 86400 - 1 }, asked(-1));
	}

	@Test
	public void dragPausesMovesTheTimeAndPlaysFromIt() {
		view.setDatetime(JUNE_1 + 15 * 3600 + 1800);
		sent.clear();
		long now = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// 30 px is 30 minutes, moving the time from 15:30 to 16:00.
		container.scrollTo(container.getScrollX() + 30, 0);
		// A time pushed in during the drag is not shown; the dragged time stays on screen.
		view.updateDatetime((int) JUNE_1 + 15 * 3600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("16:00:00", text(R.id.currentTime));
		container.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, sent.get(0).what);
		Message play = sent.get(sent.size() - 1);
		// The last message is what 4, carrying the dragged-to time of 16:00 in a DateObject.
		assertEquals(4, play.what);
		DateObject from = (DateObject) play.obj;
		assertEquals(16, from.hour);
		assertEquals(0, from.minute);
		// After release, pushed times are shown again.
		view.updateDatetime((int) JUNE_1 + 16 * 3600 + 600);
		assertEquals("16:10:00", text(R.id.currentTime));
	}

	@Test
	public void barsSitHalfAScreenRightOfTheirPosition() {
		TimeLine line = (TimeLine) view.findViewById(R.id.timeline);
		// 72 hours at 60 px an hour is 4320 px.
		assertEquals(360 * 72 / 6, line.getMeasuredWidth());
		line.setContent(new int[] { 600 }, new int[] { 660 });
		Bitmap bitmap = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
		line.draw(new Canvas(bitmap));
		int y = line.getHeight() - 2;
		// A bar from 600 to 660 fills pixels 780 to 839: it is shifted by 180, half the 360 px
		// screen, and its end is exclusive.
		assertEquals(0xFF0099FF, bitmap.getPixel(600 + 180, y));
		assertEquals(0xFF0099FF, bitmap.getPixel(659 + 180, y));
		assertEquals(0, bitmap.getPixel(599 + 180, y));
		assertEquals(0, bitmap.getPixel(660 + 180, y));
	}

	@Test
	public void revertTimePadsToTwoDigits() {
		assertEquals("00", DeviceListFragment.revertTime(0));
		assertEquals("07", DeviceListFragment.revertTime(7));
		assertEquals("10", DeviceListFragment.revertTime(10));
		// Numbers of two or more digits come back unchanged.
		assertEquals("2024", DeviceListFragment.revertTime(2024));
	}

	/** Sets the time (unless negative) and answers the record range the timeline asks for 300 ms later. */
	private int[] asked(long seconds) {
		if (seconds >= 0) {
			view.setDatetime(seconds);
		}
		// The range is asked for only 300 ms after the time changes, so the clock is moved that
		// far.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Message m = sent.get(sent.size() - 1);
		assertEquals(7, m.what);
		// arg1 and arg2 carry the first and last second of the range.
		return new int[] { m.arg1, m.arg2 };
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
