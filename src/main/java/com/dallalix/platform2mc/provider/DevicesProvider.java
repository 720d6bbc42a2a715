/*
 * Exposes the four tables of devices.db through one ContentProvider authority. A UriMatcher maps
 * each path, bare or followed by a numeric id, to a code. Query, update and delete turn that code
 * into a table name plus an optional _id filter, while insert accepts only the bare collection
 * paths. One readable and one writable database are opened in onCreate and shared by every call,
 * and each change notifies observers so cursors registered by query can refresh.
 */
package com.dallalix.platform2mc.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.DeviceSearchColumns;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.ListItemColumns;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.ListItemColumnsOld;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.XDeviceColumns;

public class DevicesProvider extends ContentProvider {

    /**
     * Must equal the authority inside each column interface's CONTENT_URI, or URIs returned by
     * insert would not route back to this provider.
     */
    public static final String AUTHORITY = "com.dallalix.platform2mc";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Opened once in onCreate; every query reads through mReadDb and every insert, update and
     * delete writes through mWritDb.
     */
    private SQLiteDatabase mReadDb = null;
    private SQLiteDatabase mWritDb = null;

    private DeviceDatabaseHelper mOpenHelper;

    /**
     * Odd codes are collection paths and even codes are single rows addressed by _id, for example
     * xdevice is 1 and xdevice/# is 2.
     */
    private static final int XDEVICE = 1;
    private static final int XDEVICE_ID = 2;
    private static final int LIST_ITEM = 3;
    private static final int LIST_ITEM_ID = 4;
    private static final int DEVICE_SEARCH = 5;
    private static final int DEVICE_SEARCH_ID = 6;
    private static final int LIST_ITEM_OLD = 7;
    private static final int LIST_ITEM_ID_OLD = 8;

    /**
     * Shared by all delete and update calls, which fill and read it inside a synchronized block on
     * this object. The lock keeps a concurrent call from overwriting table or where between the
     * two steps.
     */
    static final GetTableAndWhereOutParameter sGetTableAndWhereParam = new GetTableAndWhereOutParameter();

    /**
     * match returns NO_MATCH for unregistered URIs, and every switch below then falls to a default
     * branch that throws.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // '#' matches one numeric segment, so xdevice/12 maps to XDEVICE_ID while xdevice/abc
        // matches nothing and is rejected.
        sURLMatcher.addURI(AUTHORITY, "xdevice", XDEVICE);
        sURLMatcher.addURI(AUTHORITY, "xdevice/#", XDEVICE_ID);
        sURLMatcher.addURI(AUTHORITY, "list_item", LIST_ITEM);
        sURLMatcher.addURI(AUTHORITY, "list_item/#", LIST_ITEM_ID);
        sURLMatcher.addURI(AUTHORITY, "xsearch", DEVICE_SEARCH);
        sURLMatcher.addURI(AUTHORITY, "xsearch/#", DEVICE_SEARCH_ID);
        sURLMatcher.addURI(AUTHORITY, "list_item_old", LIST_ITEM_OLD);
        sURLMatcher.addURI(AUTHORITY, "list_item_old/#", LIST_ITEM_ID_OLD);
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count;
        int match = sURLMatcher.match(url);
        synchronized (sGetTableAndWhereParam) {
            // Must run inside the lock because its result lands in the shared object. For
            // list_item/7 with where 'status=1', the delete runs on platform_list_item with '_id =
            // 7 AND (status=1)'; a null where on a collection URI deletes every row.
            getTableAndWhere(url, match, where, sGetTableAndWhereParam);
            count = mWritDb.delete(sGetTableAndWhereParam.table, sGetTableAndWhereParam.where, whereArgs);
            // Observers of the given URI are notified even when count is 0.
            getContext().getContentResolver().notifyChange(url, null);
        }
        return count;
    }

    /**
     * Writes table and where into out instead of returning them, so one shared holder can be
     * reused. Unknown codes, including NO_MATCH, throw before out is modified.
     */
    private void getTableAndWhere(Uri uri, int match, String userWhere,
                                         GetTableAndWhereOutParameter out) {
        String where = null;
        switch (match) {
            case XDEVICE:
                out.table = DeviceDatabaseHelper.XDEVICE_TABLE_NAME;
                break;
            case XDEVICE_ID:
                out.table = DeviceDatabaseHelper.XDEVICE_TABLE_NAME;
                where = XDeviceColumns._ID + " = " + uri.getPathSegments().get(1);
                break;
            case LIST_ITEM:
                out.table = DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME;
                break;
            case LIST_ITEM_ID:
                out.table = DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME;
                where = ListItemColumns._ID + " = " + uri.getPathSegments().get(1);
                break;
            case DEVICE_SEARCH:
                out.table = DeviceDatabaseHelper.DEVICE_SEARCH_TABLE_NAME;
                break;
            case DEVICE_SEARCH_ID:
                out.table = DeviceDatabaseHelper.DEVICE_SEARCH_TABLE_NAME;
                where = DeviceSearchColumns._ID + " = " + uri.getPathSegments().get(1);
                break;
            case LIST_ITEM_OLD:
                out.table = DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME_OLD;
                break;
            case LIST_ITEM_ID_OLD:
                out.table = DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME_OLD;
                where = ListItemColumnsOld._ID + " = " + uri.getPathSegments().get(1);
                break;
            default:
                throw new UnsupportedOperationException(
                        "Unknown or unsupported URL: " + uri.toString());
        }

        // Assigned on every call, so a filter left from an earlier call never carries over.
        out.where = where;

        // The id filter and the caller's clause are joined with AND, and the caller's clause is
        // wrapped in parentheses so an OR inside it cannot widen the match, e.g. '_id = 3 AND (a=1
        // OR b=2)'.
        if (!TextUtils.isEmpty(userWhere)) {
            if (!TextUtils.isEmpty(where)) {
                out.where = where + " AND (" + userWhere + ")";
            } else {
                out.where = userWhere;
            }
        }
    }

    /**
     * Plain holder for the two results of getTableAndWhere; it is only read and written under the
     * lock on sGetTableAndWhereParam.
     */
    static final private class GetTableAndWhereOutParameter {
        public String table;
        public String where;
    }


    @Override
    public String getType(Uri uri) {
        // dir types name a collection path and item types a single-row path; an unknown URI throws
        // IllegalArgumentException instead of returning a type.
        int match = sURLMatcher.match(uri);
        String contentType = "";

        switch (match) {
            case XDEVICE:
                contentType = "vnd.android.cursor.dir/xdevice";
                break;
            case XDEVICE_ID:
                contentType = "vnd.android.cursor.item/xdevice";
                break;
            case LIST_ITEM:
                contentType = "vnd.android.cursor.dir/list_item";
                break;
            case LIST_ITEM_ID:
                contentType = "vnd.android.cursor.item/list_item";
                break;
            case DEVICE_SEARCH:
                contentType = "vnd.android.cursor.dir/xsearch";
                break;
            case DEVICE_SEARCH_ID:
                contentType = "vnd.android.cursor.item/xsearch";
                break;
            case LIST_ITEM_OLD:
                contentType = "vnd.android.cursor.dir/list_item_old";
                break;
            case LIST_ITEM_ID_OLD:
                contentType = "vnd.android.cursor.item/list_item_old";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }

        return contentType;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // A null value set becomes an empty one, so the insert call never receives null.
        if (initialValues == null) {
            initialValues = new ContentValues();
        }

        Uri retUri = null;

        // Only collection URIs are accepted; an id URI such as xdevice/5 falls to the default
        // branch and throws.
        switch (sURLMatcher.match(url)) {
            case XDEVICE: {
                long rowId = mWritDb.insert(DeviceDatabaseHelper.XDEVICE_TABLE_NAME, null, initialValues);
                if (rowId > 0) {
                    retUri = ContentUris.withAppendedId(DeviceDatabaseHelper.XDeviceColumns.CONTENT_URI, rowId);
                }

                break;
            }
            case LIST_ITEM: {
                long rowId = mWritDb.insert(DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME, null, initialValues);
                if (rowId > 0) {
                    retUri = ContentUris.withAppendedId(DeviceDatabaseHelper.ListItemColumns.CONTENT_URI, rowId);
                }

                break;
            }
            case DEVICE_SEARCH: {
                long rowId = mWritDb.insert(DeviceDatabaseHelper.DEVICE_SEARCH_TABLE_NAME, null, initialValues);
                if (rowId > 0) {
                    retUri = ContentUris.withAppendedId(DeviceDatabaseHelper.DeviceSearchColumns.CONTENT_URI, rowId);
                }
                break;
            }
            case LIST_ITEM_OLD: {
                long rowId = mWritDb.insert(DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME_OLD, null, initialValues);
                if (rowId > 0) {
                    retUri = ContentUris.withAppendedId(DeviceDatabaseHelper.ListItemColumnsOld.CONTENT_URI, rowId);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot insert from URL: " + url);
        }

        // Only a successful insert notifies, and it notifies the new row's URI rather than the
        // collection URI passed in.
        if (retUri != null) {
            getContext().getContentResolver().notifyChange(retUri, null);
        }

        return retUri;
    }

    @Override
    public boolean onCreate() {

        try {
            // If opening or creating the database throws, the provider reports failure by
            // returning false and the database fields stay null.
            mOpenHelper = new DeviceDatabaseHelper(getContext());
            mReadDb = mOpenHelper.getReadableDatabase();
            mWritDb = mOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        // A new builder is made per call and no shared state is written, so query takes no lock,
        // unlike update and delete.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sURLMatcher.match(url);

        switch (match) {
            case XDEVICE:{
                qb.setTables(DeviceDatabaseHelper.XDEVICE_TABLE_NAME);
                break;
            }
            case XDEVICE_ID: {
                qb.setTables(DeviceDatabaseHelper.XDEVICE_TABLE_NAME);
                // appendWhere adds '_id = n' and the builder ANDs it with the caller's selection,
                // doing here what getTableAndWhere does for update and delete.
                qb.appendWhere(XDeviceColumns._ID + " = "
                        + url.getPathSegments().get(1));
                break;
            }
            case LIST_ITEM: {
                qb.setTables(DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME);
                break;
            }
            case LIST_ITEM_ID: {
                qb.setTables(DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME);
                qb.appendWhere(ListItemColumns._ID + " = "
                        + url.getPathSegments().get(1));
                break;
            }
            case DEVICE_SEARCH: {
                qb.setTables(DeviceDatabaseHelper.DEVICE_SEARCH_TABLE_NAME);
                break;
            }

            case DEVICE_SEARCH_ID: {
                qb.setTables(DeviceDatabaseHelper.DEVICE_SEARCH_TABLE_NAME);
                qb.appendWhere(DeviceSearchColumns._ID + " = "
                        + url.getPathSegments().get(1));
                break;
            }
            case LIST_ITEM_OLD: {
                qb.setTables(DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME_OLD);
                break;
            }
            case LIST_ITEM_ID_OLD: {
                qb.setTables(DeviceDatabaseHelper.LIST_ITEM_TABLE_NAME_OLD);
                qb.appendWhere(ListItemColumnsOld._ID + " = "
                        + url.getPathSegments().get(1));
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        // No grouping or having clause is applied; selectionArgs bind only the '?' placeholders in
        // selection.
        Cursor c = qb.query(mReadDb, projectionIn, selection, selectionArgs,
                null, null, sortOrder);

        if (c != null) {
            // Registers the cursor for change notices on this URI, which insert, update and delete
            // send through notifyChange.
            c.setNotificationUri(getContext().getContentResolver(), url);
        }

        return c;
    }

    @Override
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {
        // Stays 0 when no row matches, so no notification is sent.
        int count = 0;

        int match = sURLMatcher.match(url);
        synchronized (sGetTableAndWhereParam) {
            getTableAndWhere(url, match, where, sGetTableAndWhereParam);
            // Lists every code getTableAndWhere accepts, so each valid URI reaches the update;
            // unknown URIs have already thrown there.
            switch (match) {
                case XDEVICE:
                case XDEVICE_ID:
                case LIST_ITEM:
                case LIST_ITEM_ID:
                case DEVICE_SEARCH:
                case DEVICE_SEARCH_ID:
                case LIST_ITEM_OLD:
                case LIST_ITEM_ID_OLD: {
                    count = mWritDb.update(sGetTableAndWhereParam.table, values,
                            sGetTableAndWhereParam.where, whereArgs);
                }
            }
        }
        if (count > 0) {
            // Inside a transaction on this connection no notice is sent from here; outside one,
            // observers of the URI are notified once any row changed.
            if (!mWritDb.inTransaction()) {
                getContext().getContentResolver().notifyChange(url, null);
            }
        }

        return count;
    }

}
