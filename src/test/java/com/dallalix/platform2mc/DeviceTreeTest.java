/*
 * Drives the device list after login through a fixed tree of folders and channels. It reads the
 * visible rows and the breadcrumb bar after each step. Every action goes through click or tap,
 * which advance the clock, and assertRows then waits for the list to load. The display-mode steps
 * change how later rows are filtered and ordered, so dm_all is restored before the navigation
 * checks. The status notifications for dev-003 flip all four Parking channels at once.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Folders and channels listed with badge and online state, folders opened, breadcrumbs, up, root, display modes, status notifications. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTreeTest {
	private AppDriver phone = new AppDriver();

	@Test
	public void browseTree() throws Exception {
		phone.loginAs("admin", "admin123", "127.0.0.1");
		MainActivity.mLivePreviewFragment.getView().findViewById(R.id.title_right_button).performClick();
		phone.advance(100);
		// The root holds two folders, so neither row has a suffix.
		assertRows("Headquarters, Warehouse");
		tap(0);
		// "#" marks rows whose src_num badge is visible. Here only the two channel rows have one.
		assertRows("Lobby, Parking, Front Desk on #, Back Office off #");
		tap(1);
		assertRows("Gate on #, Row A on #, Row B off #, Exit on #");
		assertEquals("Headquarters Parking", crumbs());

		click(R.id.display_mode);
		// Tapping the mask closes the pane without choosing a mode, so the rows stay as they were.
		click(R.id.mask);
		assertEquals(View.INVISIBLE, view(R.id.display_mode_pane).getVisibility());
		assertRows("Gate on #, Row A on #, Row B off #, Exit on #");
		click(R.id.display_mode);
		click(R.id.dm_only_online);
		// Only-online drops the offline Row B.
		assertRows("Gate on #, Row A on #, Exit on #");
		click(R.id.display_mode);
		click(R.id.dm_online_first);
		// Online-first keeps every row but moves the offline one to the end.
		assertRows("Gate on #, Row A on #, Exit on #, Row B off #");
		Constant.mCuSdk.simulate("dev-003", false);
		// All four rows turn off from one status change, so they all belong to dev-003. With every
		// row offline, online-first keeps the original order.
		assertRows("Gate off #, Row A off #, Row B off #, Exit off #");
		click(R.id.display_mode);
		click(R.id.dm_only_online);
		// Only-online with no channel online leaves the list empty: rows() gives "".
		assertRows("");
		Constant.mCuSdk.simulate("dev-003", true);
		// The list follows the device coming back online even while only-online is active, and Row
		// B now shows on.
		assertRows("Gate on #, Row A on #, Row B on #, Exit on #");
		click(R.id.display_mode);
		// Returns to showing everything before the navigation checks, which expect all rows.
		click(R.id.dm_all);

		((ViewGroup) view(R.id.folder_name_list)).getChildAt(0).findViewById(R.id.folder_button).performClick();
		// Tapping the first crumb returns to Headquarters and drops the crumbs after it.
		assertRows("Lobby, Parking, Front Desk on #, Back Office off #");
		assertEquals("Headquarters", crumbs());
		tap(0);
		// Lobby's channels show no "#" badge, unlike Front Desk and Back Office.
		assertRows("Lobby Entrance on, Lobby Dome on");
		// The title bar's left button goes up one level, and a second press reaches the root with
		// no crumbs.
		click(R.id.title_left_button);
		assertRows("Lobby, Parking, Front Desk on #, Back Office off #");
		click(R.id.title_left_button);
		assertRows("Headquarters, Warehouse");
		assertEquals("", crumbs());
		tap(1);
		assertRows("Dock, Warehouse Door off");
		tap(0);
		assertRows("Dock on");
		assertEquals("Warehouse Dock", crumbs());
		// The root button jumps straight to the top from two levels down.
		click(R.id.root);
		assertRows("Headquarters, Warehouse");
		assertEquals("", crumbs());
	}

	private View view(int id) {
		return MainActivity.mDeviceListFragment.getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		// The 100 ms advance lets the work posted by the click run before the next check.
		phone.advance(100);
	}

	private void tap(int position) {
		ListView list = (ListView) view(R.id.devicelist);
		// Uses the child index as the adapter position, which assumes the list is scrolled to the
		// top.
		list.performItemClick(list.getChildAt(position), position, 0);
		phone.advance(100);
	}

	/** Waits (the folder loads on its own thread) for the rows: name, online state of channels, "#" for the multi-channel badge. */
	private void assertRows(String expected) {
		phone.waitFor("rows " + expected, () -> expected.equals(rows()));
	}

	private String rows() {
		ListView list = (ListView) view(R.id.devicelist);
		StringBuilder s = new StringBuilder();
		// Reads only the children laid out on screen. The trees here are short enough to fit.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
			s.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.name)).getText())
					.append(icon == R.drawable.device_list_folder ? "" : icon == R.drawable.device_list_gun_vs_online ? " on" : " off")
					.append(row.findViewById(R.id.src_num).getVisibility() == View.VISIBLE ? " #" : "");
		}
		return s.toString();
	}

	/**
	 * Joins the trimmed crumb labels with spaces, which gives "" at the root.
	 */
	private String crumbs() {
		ViewGroup bar = (ViewGroup) view(R.id.folder_name_list);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			s.append(i > 0 ? " " : "").append(((TextView) bar.getChildAt(i).findViewById(R.id.folder_button)).getText().toString().trim());
		}
		return s.toString();
	}
}
