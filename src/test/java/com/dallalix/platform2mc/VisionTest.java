/*
 * Logs in as admin, reads the device list's rows, then picks the other device tree in settings and
 * checks that the list follows it. A second user logging in on the same server still gets the
 * default tree. deviceList and menu each start from the live preview's title bar and give the app
 * fixed times to respond before the test reads or taps.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.ui.SettingsActivity;
import com.dallalix.platform2mc.ui.VisionSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device tree picked in the settings is what the device list shows next, kept for that server and user only. */
@RunWith(RobolectricTestRunner.class)
public class VisionTest {
	/**
	 * One driver for the whole test, so logging out and back in happens within the same app.
	 */
	private final AppDriver phone = new AppDriver();
	private MainActivity main;

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private View live() {
		return MainActivity.mLivePreviewFragment.getView();
	}

	/** Opens the device list and answers its rows' names, then goes back to the live preview. */
	private String deviceList() {
		// The title bar's right button opens the device list.
		live().findViewById(R.id.title_right_button).performClick();
		phone.advance(100);
		ListView list = main.findViewById(R.id.devicelist);
		// Rows appear asynchronously, so the test waits until at least one is laid out.
		phone.waitFor("rows", () -> list.getChildCount() != 0);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row's name is followed by ';', so two rows read "Headquarters;Warehouse;".
			names.append(text(list.getChildAt(i), R.id.name)).append(';');
		}
		// Returns to the live preview so that the next step starts from it.
		MainActivity.mDeviceListFragment.getView().findViewById(R.id.title_left_button).performClick();
		phone.advance(300);
		return names.toString();
	}

	private void menu(int item) {
		// The left title button opens the menu that holds the given item.
		live().findViewById(R.id.title_left_button).performClick();
		phone.advance(100);
		main.findViewById(item).performClick();
		phone.advance(300);
	}

	@Test
	public void visionPerServerAndUser() throws Exception {
		main = phone.loginAs("admin", "admin123", "127.0.0.1");
		assertEquals("Headquarters;Warehouse;", deviceList());

		menu(R.id.settings);
		SettingsActivity settings = (SettingsActivity) phone.top();
		// Before any choice is made, settings show the default tree's name.
		assertEquals(main.getString(R.string.default_tree_name), text(settings.getWindow().getDecorView(), R.id.current_vision));
		settings.findViewById(R.id.vision_setting).performClick();
		phone.advance(300);
		ListView visions = phone.top().findViewById(R.id.vision_list);
		assertTrue(phone.top() instanceof VisionSelectActivity);
		assertEquals(2, visions.getChildCount());
		assertEquals("Sites", text(visions.getChildAt(0), R.id.vision_name));
		assertFalse(((RadioButton) visions.getChildAt(0).findViewById(R.id.vision_select)).isChecked());
		// Two trees are listed, and the second, the default, is the one checked.
		assertTrue(((RadioButton) visions.getChildAt(1).findViewById(R.id.vision_select)).isChecked());
		visions.performItemClick(visions.getChildAt(0), 0, 0);
		phone.advance(300);
		// Picking a tree returns straight to settings, which then names the picked tree.
		assertTrue(phone.top() == settings);
		assertEquals("Sites", text(settings.getWindow().getDecorView(), R.id.current_vision));
		settings.findViewById(R.id.title_left_button).performClick();
		phone.advance(300);
		assertEquals("North site;", deviceList());

		// Another user on the same server keeps the default tree.
		menu(R.id.log_out_btn);
		((EditText) main.findViewById(R.id.edt_login_username)).setText("operator");
		((EditText) main.findViewById(R.id.edt_login_pwd)).setText("op2024");
		((EditText) main.findViewById(R.id.edt_login_server)).setText("127.0.0.1");
		main.findViewById(R.id.btn_login).performClick();
		phone.advance(1000);
		// Another user on the same server sees the original rows.
		assertEquals("Headquarters;Warehouse;", deviceList());
	}
}
