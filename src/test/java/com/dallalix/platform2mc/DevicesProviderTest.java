/*
 * Runs the same insert, query, update and delete sequence through the content resolver against
 * each of the four tables. It also checks that digit-only ids come back as text, that unknown URIs
 * throw, and which clear methods restart row ids. The asserts expect each test to start with empty
 * tables and ids counting from 1.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.DeviceSearchColumns;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.ListItemColumns;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.ListItemColumnsOld;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.XDeviceColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DevicesProvider's URIs and where clauses, and DeviceDatabaseHelper's column types and clear rules. */
@RunWith(RobolectricTestRunner.class)
public class DevicesProviderTest {
	/**
	 * All four tables must behave alike for row URIs and the where clause.
	 */
	private static final Uri[] TABLES = { XDeviceColumns.CONTENT_URI, ListItemColumns.CONTENT_URI,
			DeviceSearchColumns.CONTENT_URI, ListItemColumnsOld.CONTENT_URI };
	/**
	 * Every insert sets parent to g1, so this clause matches both rows. A row URI must still limit
	 * the result to its own id.
	 */
	private static final String OR_WHERE = "parent =? OR name =?";
	private static final String[] OR_ARGS = { "g1", "b" };

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insert(Uri table, String name) {
		ContentValues v = new ContentValues();
		v.put("parent", "g1");
		v.put("name", name);
		return cr.insert(table, v);
	}

	private int count(Uri uri, String where, String... args) {
		try (Cursor c = cr.query(uri, null, where, args, null)) {
			return c.getCount();
		}
	}

	@Test
	public void rowUriKeepsItsIdAroundTheCallersOrClause() {
		for (Uri table : TABLES) {
			Uri a = insert(table, "a");
			insert(table, "b");
			// The first insert into an empty table must get id 1.
			assertEquals(ContentUris.withAppendedId(table, 1), a);
			assertEquals(2, count(table, OR_WHERE, OR_ARGS));
			// Through the row URI, the OR clause must match only row a.
			assertEquals(1, count(a, OR_WHERE, OR_ARGS));

			ContentValues renamed = new ContentValues();
			renamed.put("name", "c");
			// The table URI is the failure message, naming the table that went wrong. Only row a
			// is renamed, and row b keeps its name.
			assertEquals(table.toString(), 1, cr.update(a, renamed, OR_WHERE, OR_ARGS));
			assertEquals(1, count(table, "name =?", "c"));
			assertEquals(1, count(table, "name =?", "b"));

			// Deleting through the row URI removes one row. Deleting through the table URI with
			// the same clause then removes the other.
			assertEquals(1, cr.delete(a, OR_WHERE, OR_ARGS));
			assertEquals(1, count(table, null));
			assertEquals(1, cr.delete(table, OR_WHERE, OR_ARGS));
			assertEquals(0, count(table, null));
		}
	}

	@Test
	public void deviceIdsOfDigitsStayText() {
		for (Uri table : new Uri[] { ListItemColumns.CONTENT_URI, ListItemColumnsOld.CONTENT_URI, DeviceSearchColumns.CONTENT_URI }) {
			ContentValues v = new ContentValues();
			v.put("deviceid", "00123456789012345678901");
			// The search table is given no domainid, so it is neither inserted nor checked there.
			if (table != DeviceSearchColumns.CONTENT_URI) {
				v.put("domainid", "0042");
			}
			try (Cursor c = cr.query(cr.insert(table, v), null, null, null, null)) {
				c.moveToFirst();
				assertEquals(table.toString(), "00123456789012345678901", c.getString(c.getColumnIndexOrThrow("deviceid")));
				if (table != DeviceSearchColumns.CONTENT_URI) {
					assertEquals("0042", c.getString(c.getColumnIndexOrThrow("domainid")));
				}
			}
		}
	}

	@Test
	public void unknownUrisAreRefused() {
		Uri unknown = Uri.parse("content://com.dallalix.platform2mc/devices");
		assertThrows(IllegalArgumentException.class, () -> cr.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> insert(unknown, "a"));
		// An insert through a row URI is refused like an unknown URI. Update and delete on an
		// unknown URI throw UnsupportedOperationException instead.
		assertThrows(IllegalArgumentException.class, () -> insert(ContentUris.withAppendedId(ListItemColumns.CONTENT_URI, 1), "a"));
		assertThrows(UnsupportedOperationException.class, () -> cr.update(unknown, new ContentValues(), null, null));
		assertThrows(UnsupportedOperationException.class, () -> cr.delete(unknown, null, null));
	}

	@Test
	public void clearRulesResetIdsAsEachTableNeeds() {
		for (Uri table : TABLES) {
			insert(table, "a");
			insert(table, "b");
		}
		DeviceDatabaseHelper.clearSearchData(RuntimeEnvironment.getApplication());
		assertEquals(0, count(DeviceSearchColumns.CONTENT_URI, null));
		// clearSearchData empties the search table, but the next insert gets id 3, so ids keep
		// counting.
		assertEquals(ContentUris.withAppendedId(DeviceSearchColumns.CONTENT_URI, 3), insert(DeviceSearchColumns.CONTENT_URI, "c"));

		// clearDeviceTable empties three tables and restarts their ids at 1, while the
		// ListItemColumnsOld rows stay.
		DeviceDatabaseHelper.clearDeviceTable(RuntimeEnvironment.getApplication());
		for (Uri table : new Uri[] { XDeviceColumns.CONTENT_URI, ListItemColumns.CONTENT_URI, DeviceSearchColumns.CONTENT_URI }) {
			assertEquals(0, count(table, null));
			assertEquals(ContentUris.withAppendedId(table, 1), insert(table, "c"));
		}
		assertEquals("the play list survives", 2, count(ListItemColumnsOld.CONTENT_URI, null));

		// clearPlayListData restarts that table's ids at 1 and leaves the "c" row just added to
		// ListItemColumns.
		DeviceDatabaseHelper.clearPlayListData(RuntimeEnvironment.getApplication());
		assertEquals(0, count(ListItemColumnsOld.CONTENT_URI, null));
		assertEquals(ContentUris.withAppendedId(ListItemColumnsOld.CONTENT_URI, 1), insert(ListItemColumnsOld.CONTENT_URI, "c"));
		assertEquals(1, count(ListItemColumns.CONTENT_URI, null));
	}
}
