/*
 * Static helpers that reach the live preview windows through the UI. play and tapRow wait for
 * loader rows before tapping them, and finger builds touch events at points relative to a view.
 * Touch events must begin with ACTION_DOWN, because the move and up events reuse the time it
 * records in sDown.
 */
package com.dallalix.platform2mc;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.LivePreviewContainer;
import com.dallalix.platform2mc.ui.LivePreviewFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** The live preview's windows as a user reaches them: channels picked in the device list, fingers on the screen. */
final class LiveWindows {
	/**
	 * The down time of the gesture in progress, shared by its move and up events.
	 */
	private static long sDown;

	static LivePreviewContainer window(int index) {
		return LivePreviewFragment.mContainers[index];
	}

	/** Opens the device list from the title bar, taps the named rows (folders open, channels tick) and confirms. */
	static void play(AppDriver phone, String... rows) {
		phone.top().findViewById(R.id.title_right_button).performClick();
		phone.settle();
		for (String row : rows) {
			tapRow(phone, row);
		}
		phone.top().findViewById(R.id.devicelist_start_preview_btn).performClick();
		phone.advance(500);
	}

	/** Taps the device-list row showing name (or a search result of that name), waiting for the loader to list it. */
	static void tapRow(AppDriver phone, String name) {
		ListView list = phone.top().findViewById(R.id.devicelist);
		// The loader fills the list on its own, so the wait comes first. The index is looked up
		// again afterwards because rows may have changed.
		phone.waitFor("no row " + name, () -> row(list, name) >= 0);
		int i = row(list, name);
		// Child indexes count only laid-out rows, so the first visible position is added to get
		// the adapter position.
		list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
		phone.settle();
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(name(list.getChildAt(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** A device-list row's shown name: the tree's name or the search result's. */
	static String name(View row) {
		// When the tree name is hidden the row is a search result, so its name is read from
		// search_name.
		return ((TextView) row.findViewById(row.findViewById(R.id.name).getVisibility() == View.VISIBLE ? R.id.name : R.id.search_name)).getText().toString();
	}

	/** A finger going down, moving or up on the screen at the point (fx, fy) of view's width and height. */
	static void finger(AppDriver phone, int action, View view, float fx, float fy) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		long now = SystemClock.uptimeMillis();
		// Move and up events keep the down time of their ACTION_DOWN, so the events form one
		// gesture.
		sDown = action == MotionEvent.ACTION_DOWN ? now : sDown;
		// fx and fy are fractions of the view's size. For example, 0.25 on a 200-pixel-wide view
		// at x = 40 gives 90.
		MotionEvent e = MotionEvent.obtain(sDown, now, action, at[0] + fx * view.getWidth(), at[1] + fy * view.getHeight(), 0);
		// Dispatching to the top activity sends the event through the normal touch handling.
		phone.top().dispatchTouchEvent(e);
		e.recycle();
	}

	/** A short tap near the view's top left corner (away from its centre icon). */
	static void tap(AppDriver phone, View view) {
		finger(phone, MotionEvent.ACTION_DOWN, view, 0.25f, 0.25f);
		// 50 ms between down and up keeps the gesture short enough to count as a tap, not a long
		// press.
		phone.advance(50);
		finger(phone, MotionEvent.ACTION_UP, view, 0.25f, 0.25f);
	}

	/** The platform stand-in's log lines. */
	static List<String> sdkLog() {
		List<String> lines = new ArrayList<>();
		// Only entries logged under this tag are collected, in the order they were logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[IPhoenix][IPhoenixSDK]")) {
			lines.add(item.msg);
		}
		return lines;
	}
}
