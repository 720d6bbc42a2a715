/*
 * Generates a platform data file of 45 one-channel devices in group "g1" and points the
 * platform.data property at it before logging in. It then opens the device list, checks that the
 * root shows only the group folder, and opens that folder. The test passes only if all 45 channel
 * rows show online. Each device is then reported offline, and all 45 rows must turn off.
 */
package com.dallalix.platform2mc;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A folder of 45 devices is paged in whole, and its devices are subscribed in batches of 20, 20 and 5: every row gets its status notifications. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListBatchesTest {
	private final AppDriver phone = new AppDriver();

	@Test
	public void fortyFiveDevicesAllSubscribed() throws Exception {
		StringBuilder devices = new StringBuilder();
		StringBuilder online = new StringBuilder();
		for (int i = 1; i <= 45; i++) {
			// Ids and channel names are zero-padded (d01 to d45, Cam 01 to Cam 45) so they match
			// the simulate loop and the expected text. The leading comma on every entry but the
			// first keeps the JSON array valid.
			devices.append(String.format("%s{\"id\": \"d%02d\", \"alias\": \"D\", \"groups\": [\"g1\"], \"channels\": [{\"name\": \"Cam %02d\", \"online\": true}]}", i > 1 ? "," : "", i, i));
			// Every entry ends with a comma because rows() appends one after each row.
			online.append(String.format("Cam %02d on,", i));
		}
		File data = File.createTempFile("platform", ".json");
		Files.write(data.toPath(), ("{\"server\": \"127.0.0.1\", \"platformType\": 2, \"users\": {\"admin\": \"admin123\"}, \"version\": {\"code\": \"1\", \"url\": \"\"},"
				+ "\"trees\": [{\"id\": \"\", \"name\": \"All\", \"version\": \"1\", \"root\": \"\"}], \"groups\": [{\"id\": \"g1\", \"name\": \"Hall\", \"parent\": \"\"}],"
				+ "\"devices\": [" + devices + "]}").getBytes());
		// The property is changed before loginAs, so this login sees the 45-device file.
		System.setProperty("platform.data", data.getPath());

		phone.loginAs("admin", "admin123", "127.0.0.1");
		// The title bar's right button on the live preview opens the device list. The 100 ms
		// advance lets its first load start.
		MainActivity.mLivePreviewFragment.getView().findViewById(R.id.title_right_button).performClick();
		phone.advance(100);
		// A folder row gets no on/off suffix, so the root shows just "Hall,".
		assertRows("Hall,");
		ListView list = (ListView) MainActivity.mDeviceListFragment.getView().findViewById(R.id.devicelist);
		// Opening the folder must list all 45 channels.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertRows(online.toString());
		for (int i = 1; i <= 45; i++) {
			// One offline report per device. The final assert holds only if every device, in every
			// batch, receives its notification.
			Constant.mCuSdk.simulate(String.format("d%02d", i), false);
		}
		assertRows(online.toString().replace(" on,", " off,"));
	}

	/** Waits (the folder loads on its own thread) for every row of the list as bound for display. */
	private void assertRows(String expected) {
		phone.waitFor("rows " + expected, () -> expected.equals(rows()));
	}

	/**
	 * Binds each row through adapter.getView with no recycled view, so all 45 rows are read, not
	 * just those the ListView has laid out. Each row becomes its name, then "" for a folder, " on"
	 * for the online icon or " off" for any other icon, then a comma.
	 */
	private static String rows() {
		ListView list = (ListView) MainActivity.mDeviceListFragment.getView().findViewById(R.id.devicelist);
		ListAdapter adapter = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
			s.append(((TextView) row.findViewById(R.id.name)).getText())
					.append(icon == R.drawable.device_list_folder ? "" : icon == R.drawable.device_list_gun_vs_online ? " on" : " off").append(',');
		}
		return s.toString();
	}
}
