/*
 * Defines and maintains the SQLite file devices.db that backs the device content provider. It
 * holds four tables: device records, the current tree-list items, an older list-item table and
 * search results, each keyed by an AUTOINCREMENT _id. The nested column interfaces supply both the
 * column names used in the CREATE TABLE statements and the content URIs the provider hands back,
 * so renaming a column constant changes the schema. Schema changes are all or nothing: raising
 * VERSION makes onUpgrade drop and rebuild every table. The static clear helpers each open their
 * own helper instance, empty or rebuild tables, and close it again.
 */
package com.dallalix.platform2mc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call, running onCreate for a new file or onUpgrade when the stored version is lower than
 * VERSION.
 */
public class DeviceDatabaseHelper extends SQLiteOpenHelper {

    /**
     * 树型列表设备类型
     */
    public static final int DEVICE_TYPE_UNKOWN = 0;//未知
    public static final int DEVICE_TYPE_FOLDER = 1;//文件夹
    public static final int DEVICE_TYPE_IPC = 2;//ipc

    private static final String TAG = "[IPhoenix][DeviceDatabaseHelper]";
    /**
     * SQLiteOpenHelper stores this number in the database file, and raising it runs onUpgrade on
     * the next open. That upgrade discards the rows of every table, so bump it only when losing
     * all stored data is acceptable.
     */
    private static final int VERSION = 5;

    private Context mContext;

    static final String DATABASE_NAME = "devices.db";
    /**
     * Package-private, so only this package can name the table directly; other code reaches it
     * through XDeviceColumns.CONTENT_URI.
     */
    static final String XDEVICE_TABLE_NAME = "platform_xdevice";
    public static final String LIST_ITEM_TABLE_NAME = "platform_list_item";
    static final String DEVICE_SEARCH_TABLE_NAME = "platform_search_device";
    /**
     * The old list table is touched only by onCreate, onUpgrade and clearPlayListData;
     * clearDeviceTable leaves it and its rows in place.
     */
    static final String LIST_ITEM_TABLE_NAME_OLD = "platform_list_item_old";

    public interface XDeviceColumns extends BaseColumns {

        /**
         * The path segment xdevice must match the provider's matcher entry, and the provider's
         * insert appends the new row id to this URI to build its result.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.dallalix.platform2mc/xdevice");

        /**
         * The parent folder of the device.
         * <p>
         * Type: TEXT
         * </p>
         */
        public static final String PARENT = "parent";

        /**
         * The name of the device.
         * <p>
         * Type: TEXT
         * </p>
         */
        public static final String NAME = "name";

        /**
         * The json body of the device.
         * <p>
         * Type: BLOB
         * </p>
         */
        public static final String BODY = "body";

    }

    /**
     * 列表视图 item 列
     */
    public interface ListItemColumns extends BaseColumns {
        /**
         * The path list_item routes to platform_list_item in the provider; the table name constant
         * is public so other code can name it directly.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.dallalix.platform2mc/list_item");

        public static final String PARENT = "parent";
        /**
         * 级别
         * <p>
         * Type: TEXT
         * </p>
         */
        public static final String GROUPID = "groupid";

        /**
         * item 类型
         * <p>
         * Type: INTEGER
         * </p>
         */
        public static final String TYPE = "type";

        /**
         * selected
         * <p>
         *     Type: INTEGER
         * </p>
         */
        public static final String SELECTED = "selected";

        /**
         * Body
         * <p>
         * Type: BLOB
         * </p>
         */
        public static final String BODY = "body";

        /**
         * deviceID
         */
        public static final String DEVICEID = "deviceid";

        /**
         * domainID
         */
        public static final String DOMAINID = "domainid";

        /**
         * vsType
         */
        public static final String VSTYPE = "vstype";

        /**
         * status 在线/离线
         * <p>
         *     Type: INTEGER
         * </p>
         */
        public static final String STATUS = "status";

        /**
         * enable
         * <p>
         *     Type: INTEGER
         * </p>
         */
        public static final String ENABLE = "enable";

        /**
         * name
         */
        public static final String NAME = "name";

        /**
         * 在xdevice 中的位置
         */
        public static final String INDEX = "index_of_device";

        /**
         * channel
         */
        public static final String CHANNEL = "channel";
    }

    /*
     * 列表视图 item 列 (旧的)
     */
    public interface ListItemColumnsOld extends BaseColumns {
        /**
         * Routes to platform_list_item_old; these column names are the same strings as
         * ListItemColumns, which is why the old table can be created from ListItemColumns
         * constants.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.dallalix.platform2mc/list_item_old");

        public static final String PARENT = "parent";

        /**
         * item 类型
         * <p>
         * Type: INTEGER
         * </p>
         */
        public static final String TYPE = "type";

        /**
         * selected
         * <p>
         *     Type: INTEGER
         * </p>
         */
        public static final String SELECTED = "selected";

        /**
         * Body
         * <p>
         * Type: BLOB
         * </p>
         */
        public static final String BODY = "body";

        /**
         * deviceID
         */
        public static final String DEVICEID = "deviceid";

        /**
         * domainID
         */
        public static final String DOMAINID = "domainid";

        /**
         * vsType
         */
        public static final String VSTYPE = "vstype";

        /**
         * status 在线/离线
         * <p>
         *     Type: INTEGER
         * </p>
         */
        public static final String STATUS = "status";

        /**
         * name
         */
        public static final String NAME = "name";

        /**
         * 在xdevice 中的位置
         */
        public static final String INDEX = "index_of_device";

        /**
         * channel
         */
        public static final String CHANNEL = "channel";
    }


    /**
     * 检索项目
     * json body of xdevice/platform2mc_device
     * 与xdevice 格式相同
     */
    public interface DeviceSearchColumns  extends BaseColumns {
        /**
         * The path is xsearch, not the table name, so it must stay in step with the provider's
         * UriMatcher entries.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.dallalix.platform2mc/xsearch");

        public static final String PARENT = "parent";

        /**
         * item 类型
         * <p>
         * Type: INTEGER
         * </p>
         */
        public static final String TYPE = "type";

        /**
         * selected
         * <p>
         *     Type: INTEGER
         * </p>
         */
        public static final String SELECTED = "selected";

        /**
         * 设备组
         */
        public static final String GROUPID = "groupid";

        /**
         * 目录
         */
        public static final String DIRECTORY = "directory";

        /**
         * status 在线/离线
         * <p>
         *     Type: INTEGER
         * </p>
         */
        public static final String STATUS = "status";

        /**
         * deviceID
         */
        public static final String DEVICEID = "deviceid";

        /**
         * vsType
         */
        public static final String VSTYPE = "vstype";

        /**
         * Body
         * <p>
         * Type: BLOB
         * </p>
         */
        public static final String BODY = "body";

        /**
         * enable
         * <p>
         *     Type: INTEGER
         * </p>
         */
        public static final String ENABLE = "enable";

        /**
         * channel
         */
        public static final String CHANNEL = "channel";

        /**
         * index in list
         */
        public static final String INDEX = "index_of_device";

        /**
         * name
         */
        public static final String NAME = "name";
    }


    /**
     * Only records the name and version; no file is opened or created until a database is first
     * requested.
     */
    public DeviceDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * Deletes every row and then resets the AUTOINCREMENT counter, so a table whose last _id was 5
     * gives the next insert _id 1. The caller owns db and must close it. tableName is placed
     * directly into the statement text, so pass one of the table name constants.
     */
    public void clearTable( String tableName, SQLiteDatabase db) {
        final String SQL_DELETE_ROWS = "DELETE" + " FROM " + tableName + ";";

        db.execSQL(SQL_DELETE_ROWS);
        revertSeq(tableName, db);
    }

    /**
     * sqlite_sequence keeps the highest _id handed out for each AUTOINCREMENT table, and setting
     * it to 0 makes the next insert start at 1. A table that never held a row has no entry, so the
     * update then changes nothing.
     */
    private void revertSeq(String tableName, SQLiteDatabase db) {
        String sql = "update sqlite_sequence set seq=0 where name=?";
        db.execSQL(sql, new Object[]{tableName});
    }

    /**删除数据库表*/
    public static void clearDeviceTable(Context context) {
        // Dropping the tables also removes their sqlite_sequence entries, so the recreated tables
        // restart _id numbering at 1. Only the device, list and search tables are rebuilt.
        Log.d(TAG,"Enter clearDeviceTable()");
        DeviceDatabaseHelper dbHelper = new DeviceDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db != null){
            String sql = "DROP TABLE IF EXISTS "+ XDEVICE_TABLE_NAME +";";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS "+ LIST_ITEM_TABLE_NAME +";";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS "+ DEVICE_SEARCH_TABLE_NAME +";";
            db.execSQL(sql);

            // Recreated with the same statements onCreate uses, so the schema after clearing
            // matches a fresh install for these three tables.
            createXDeviceTable(db);
            createListItemTable(db);
            createDeviceSearchTable(db);
            // Closes only this helper's own connection; the provider opens a separate helper of
            // its own.
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Empties the old list table by rebuilding it rather than deleting rows, which also restarts
     * its _id numbering at 1.
     */
    public static void clearPlayListData(Context context) {
        DeviceDatabaseHelper dbHelper = new DeviceDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db != null) {
            String sql = "DROP TABLE IF EXISTS "+ LIST_ITEM_TABLE_NAME_OLD +";";
            db.execSQL(sql);

            createListItemOldTable(db);

            db.close();
            dbHelper.close();
        }
    }

   /**
    * Deletes rows but keeps the AUTOINCREMENT counter. If rows 1..5 were removed, the next insert
    * still gets _id 6, unlike clearTable.
    */
   public static void clearSearchData(Context context) {
       DeviceDatabaseHelper dbHelper = new DeviceDatabaseHelper(context);
       SQLiteDatabase db = dbHelper.getWritableDatabase();
       if(db != null) {
           // The table and its schema remain, so no create call follows, unlike the two rebuilding
           // helpers above.
           String sql = "DELETE FROM "+ DEVICE_SEARCH_TABLE_NAME +";";
           db.execSQL(sql);

           db.close();
           dbHelper.close();
       }
   }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when devices.db does not exist yet, and unlike clearDeviceTable it also
        // creates the old list table.
        createXDeviceTable(db);
        createListItemTable(db);
        createListItemOldTable(db);
        createDeviceSearchTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Any upgrade, for example from 4 to 5, drops all four tables and recreates them empty; no
        // rows are copied across, so every device, list and search entry must be fetched again.
        if(newV > oldV) {
            String sql = "DROP TABLE IF EXISTS "+ XDEVICE_TABLE_NAME +";";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS "+ LIST_ITEM_TABLE_NAME +";";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS "+ DEVICE_SEARCH_TABLE_NAME +";";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS "+ LIST_ITEM_TABLE_NAME_OLD +";";
            db.execSQL(sql);

            createXDeviceTable(db);
            createListItemTable(db);
            createListItemOldTable(db);
            createDeviceSearchTable(db);
        }
    }

    /**
     * Columns are _id, parent, body (the device JSON as a BLOB) and name. IF NOT EXISTS lets
     * clearDeviceTable and onUpgrade call this without checking whether the table is already
     * there.
     */
    private static void createXDeviceTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + XDEVICE_TABLE_NAME
                + " (" + XDeviceColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + XDeviceColumns.PARENT + " TEXT, "+ XDeviceColumns.BODY +" BLOB, " +XDeviceColumns.NAME + " TEXT);";

        db.execSQL(sql);
    }

    /**
     * Current list schema. Compared with the old table it adds groupid and enable, and it declares
     * index_of_device as INTEGER. Every name comes from ListItemColumns, so the provider's callers
     * and this schema stay in step.
     */
    private static void createListItemTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + LIST_ITEM_TABLE_NAME
                + " (" + ListItemColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ListItemColumns.PARENT + " TEXT, " + ListItemColumns.GROUPID + " TEXT, "
                + ListItemColumns.TYPE + " INTEGER, "
                + ListItemColumns.BODY + " BLOB, " + ListItemColumns.DEVICEID + " TEXT, "
                + ListItemColumns.DOMAINID + " TEXT, "
                + ListItemColumns.VSTYPE + " INTEGER, " + ListItemColumns.SELECTED + " INTEGER, "
                + ListItemColumns.STATUS + " INTEGER, " + ListItemColumns.NAME + " TEXT, "
                + ListItemColumns.ENABLE + " INTEGER, "
                + ListItemColumns.INDEX + " INTEGER, " + ListItemColumns.CHANNEL + " INTEGER);";
        db.execSQL(sql);

    }

    /**
     * Uses ListItemColumns names, which equal those of ListItemColumnsOld. There is no groupid or
     * enable column, and index_of_device has TEXT affinity, so a stored 10 comes back as the text
     * '10' and sorts before '9'.
     */
    private static void createListItemOldTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + LIST_ITEM_TABLE_NAME_OLD
                + " (" + ListItemColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ListItemColumns.PARENT + " TEXT, "
                + ListItemColumns.TYPE + " INTEGER, "
                + ListItemColumns.BODY + " BLOB, " + ListItemColumns.DEVICEID + " TEXT, "
                + ListItemColumns.DOMAINID + " TEXT, "
                + ListItemColumns.VSTYPE + " INTEGER, " + ListItemColumns.SELECTED + " INTEGER, "
                + ListItemColumns.STATUS + " INTEGER, " + ListItemColumns.NAME + " TEXT, "
                + ListItemColumns.INDEX + " TEXT, "
                + ListItemColumns.CHANNEL + " INTEGER);";
        db.execSQL(sql);
    }

    /**
     * The search table carries the list fields plus directory, groupid and enable, with
     * index_of_device as INTEGER; BODY holds the same device JSON format as xdevice.
     */
    private static void createDeviceSearchTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + DEVICE_SEARCH_TABLE_NAME
                + " (" + DeviceSearchColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DeviceSearchColumns.PARENT + " TEXT, "
                + DeviceSearchColumns.TYPE + " INTEGER, "
                + DeviceSearchColumns.SELECTED + " INTEGER, "
                + DeviceSearchColumns.GROUPID + " TEXT, "
                + DeviceSearchColumns.DIRECTORY + " TEXT, "
                + DeviceSearchColumns.STATUS + " INTEGER, "
                + DeviceSearchColumns.DEVICEID + " TEXT, "
                + DeviceSearchColumns.VSTYPE + " INTEGER, "
                + DeviceSearchColumns.BODY + " BLOB, "
                + DeviceSearchColumns.ENABLE + " INTEGER, "
                + DeviceSearchColumns.CHANNEL + " INTEGER, "
                + DeviceSearchColumns.INDEX + " INTEGER, "
                + DeviceSearchColumns.NAME + " TEXT);";
        db.execSQL(sql);
    }
}
