/*
 * Searches channels in the device list by name and checks each result row's online state, tick and
 * folder path. Ticks made in the tree carry over into the results, and ticks made in the results
 * count toward the selection. Leaving search restores the tree at its root, and starting preview
 * plays the two picks in tick order. Rows load on their own threads, so every list check waits
 * until rows() gives the expected text.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.LivePreviewContainer;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search key, results listed with their folder and the picks made in the tree, a result picked, search left, the picks played. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Created with the test instance; every helper advances this driver's clock.
	 */
	private AppDriver phone = new AppDriver();

	@Test
	public void searchAndPick() throws Exception {
		phone.loginAs("admin", "admin123", "127.0.0.1");
		MainActivity.mLivePreviewFragment.getView().findViewById(R.id.title_right_button).performClick();
		phone.advance(100);
		LiveWindows.tapRow(phone, "Headquarters");
		LiveWindows.tapRow(phone, "Parking");
		// Row A is ticked from the tree before any search.
		LiveWindows.tapRow(phone, "Row A");

		// The first click only opens the search field; the second, with empty text, lists no rows.
		click(R.id.search_button);
		assertEquals(View.VISIBLE, view(R.id.search_edit).getVisibility());
		click(R.id.search_button);
		assertRows("");
		((EditText) view(R.id.search_edit)).setText("row");
		click(R.id.search_button);
		// Matching ignores case: "row" finds Row A, still ticked from the tree, and the offline
		// Row B.
		assertRows("Row A on + /Headquarters/Parking/, Row B off - /Headquarters/Parking/");
		((EditText) view(R.id.search_edit)).setText("lobby");
		click(R.id.search_button);
		assertRows("Lobby Entrance on - /Headquarters/Lobby/, Lobby Dome on - /Headquarters/Lobby/");
		// Ticking in the results adds to the pick from the tree, making 2 in all.
		LiveWindows.tapRow(phone, "Lobby Dome");
		assertRows("Lobby Entrance on - /Headquarters/Lobby/, Lobby Dome on + /Headquarters/Lobby/");
		assertEquals("Start preview (2)", ((TextView) view(R.id.devicelist_start_preview_btn)).getText().toString());

		click(R.id.title_left_button);
		assertEquals(View.INVISIBLE, view(R.id.search_edit).getVisibility());
		// Leaving search hides the field and shows the tree's root folders again.
		assertRows("Headquarters, Warehouse");
		click(R.id.devicelist_start_preview_btn);
		phone.advance(500);
		StringBuilder windows = new StringBuilder();
		for (LivePreviewContainer w : LivePreviewFragment.mContainers) {
			windows.append(((TextView) w.findViewById(R.id.window_preview_text_state_info)).getText()).append(w.mPlayStatus == LivePreviewContainer.STATE_PLAYING ? " playing, " : " empty, ");
		}
		// Empty windows have blank state text, hence the double spaces.
		assertEquals("Row A playing, Lobby Dome playing,  empty,  empty, ", windows.toString());
	}

	private View view(int id) {
		return MainActivity.mDeviceListFragment.getView().findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		phone.advance(100);
	}

	/**
	 * Folder rows hide the checkbox and give only a name. Channel rows add on or off from the
	 * icon's resource id and + or - from the tick. Search results also add their folder path.
	 */
	private String rows() {
		ListView list = (ListView) view(R.id.devicelist);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(i > 0 ? ", " : "").append(LiveWindows.name(row));
			if (row.findViewById(R.id.checkbox).getVisibility() == View.VISIBLE) {
				int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
				int check = shadowOf(((ImageView) row.findViewById(R.id.checkbox)).getDrawable()).getCreatedFromResId();
				s.append(icon == R.drawable.device_list_gun_vs_online ? " on" : " off").append(check == R.drawable.devicelist_selected ? " +" : " -");
			}
			TextView directory = (TextView) row.findViewById(R.id.search_directory);
			s.append(directory.getVisibility() == View.VISIBLE ? " " + directory.getText() : "");
		}
		return s.toString();
	}

	/** Waits: folders load and results are read on their own threads. */
	private void assertRows(String expected) {
		// Polls until the whole row text matches, with the expected text in the wait's label.
		phone.waitFor("rows " + expected, () -> expected.equals(rows()));
	}
}
