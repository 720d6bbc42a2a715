/*
 * Checks several Constant helpers under Robolectric, each test on its own. The first test writes
 * rows through the content resolver and then has Constant change them. The PTZ test hands one
 * DevChn and a fresh PtzCmd to Constant for each pair. The empty-page test fills the shared static
 * slot array Constant.sSelectedDevices before it asks about pages.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.ListItemColumnsOld;
import com.dallalix.platform2mc.struct.DateObject;
import com.dallalix.platform2mc.struct.DevChn;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.PtzCmd;
import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;
import com.dallalix.platform2mc.utils.Constant;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Constant's rules: stored device ids, record times, storage path, badge resources, empty pages, PTZ stop commands. */
@RunWith(RobolectricTestRunner.class)
public class ConstantRulesTest {
	@Test
	public void encodedDeviceIdsRoundTripAndMatchStoredRows() {
		String longId = "通道-0123456789-abcdefghijklmnopqrstuvwxyz-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// The trim drops any trailing line break, so this passes only if the encoded text breaks
		// inside. DecodeString must still give back every character of the input.
		assertTrue(Constant.EncodeString(longId).trim().contains("\n"));
		assertEquals(longId, Constant.DecodeString(Constant.EncodeString(longId)));

		Application app = RuntimeEnvironment.getApplication();
		for (int channel = 0; channel < 2; channel++) {
			ContentValues v = new ContentValues();
			// The row holds the encoded id while removeOneDeviceInOldDB gets the plain one, so the
			// helper must match the encoded value.
			v.put("deviceid", Constant.EncodeString("dev-003"));
			v.put("channel", channel);
			v.put("selected", 1);
			app.getContentResolver().insert(ListItemColumnsOld.CONTENT_URI, v);
		}
		// Only the channel 1 row of dev-003 should be deselected. The channel 0 row keeps selected
		// = 1.
		Constant.removeOneDeviceInOldDB(app, "dev-003", 1);
		// Sorting by channel makes the first row channel 0 and the second channel 1.
		try (Cursor c = app.getContentResolver().query(ListItemColumnsOld.CONTENT_URI, new String[] { "selected" }, null, null, "channel")) {
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
			c.moveToNext();
			assertEquals(0, c.getInt(0));
		}
	}

	@Test
	public void recordTimeIsLocalSecondsWithFieldsPadded() {
		DateObject d = new DateObject();
		d.year = 2024;
		d.month = 6;
		d.day = 1;
		d.hour = 8;
		d.minute = 5;
		d.second = 9;
		// DateObject counts months from 1 and GregorianCalendar counts them from 0, so month 6 is
		// passed as 5. Both sides use the default time zone, and dividing by 1000 turns
		// milliseconds into the seconds formatTime returns.
		assertEquals(new GregorianCalendar(2024, 5, 1, 8, 5, 9).getTimeInMillis() / 1000, Constant.formatTime(d));
	}

	@Test
	public void mountedStorageIsUsableWhenListableEvenIfEmpty() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		// With the directory gone, checkSDCardPath returns "" even though storage reports mounted.
		// Once mkdirs recreates it, the path comes back though the directory is empty.
		card.delete();
		assertEquals("", Constant.checkSDCardPath());
		assertTrue(card.mkdirs());
		assertEquals(card.getAbsolutePath(), Constant.checkSDCardPath());
	}

	@Test
	public void badgeResourceByName() {
		assertEquals(R.drawable.src_num_12, Constant.getResId("src_num_12", R.drawable.class));
		// A name with no matching drawable field gives -1, not an exception.
		assertEquals(-1, Constant.getResId("src_num_99", R.drawable.class));
	}

	@Test
	public void pageIsEmptyWhenNoneOfItsFourSlotsHoldsASource() {
		// Every slot gets a fresh empty status, so slot 11 is the only one holding a source.
		for (int i = 0; i < Constant.MAX_VIDEO_SOURCE; i++) {
			Constant.sSelectedDevices[i] = new VideoSourceInfoStatus();
		}
		Constant.sSelectedDevices[11].setVideoSrcInfoSDK(new DeviceInfo());
		// The asserts imply that group g covers slots 4g to 4g+3. Slot 11 falls in group 2 (slots
		// 8 to 11), not in group 1 (slots 4 to 7) or group 3 (12 onward).
		assertTrue(Constant.checkCurrentGroupIsEmpty(1));
		assertFalse(Constant.checkCurrentGroupIsEmpty(2));
		assertTrue(Constant.checkCurrentGroupIsEmpty(3));
	}

	@Test
	public void eachMoveIsFollowedByItsStopCommand() {
		DevChn chn = new DevChn();
		chn.deviceID = "dev-002";
		// Each pair is {command sent, value expected afterwards}. sendPtzCommand rewrites
		// cmd.m_emPtzCmd in place, so commands 0 to 3 end as 8 and commands 9 and 10 end as 11.
		int[][] moveToStop = { { 0, 8 }, { 1, 8 }, { 2, 8 }, { 3, 8 }, { 9, 11 }, { 10, 11 } };
		for (int[] m : moveToStop) {
			PtzCmd cmd = new PtzCmd();
			cmd.m_emPtzCmd = m[0];
			Constant.sendPtzCommand(chn, cmd);
			assertEquals("after " + m[0], m[1], cmd.m_emPtzCmd);
		}
	}
}
