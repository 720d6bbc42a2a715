/*
 * bindView runs for each shown row and builds a fresh ViewHolder from the cursor every time, so a
 * recycled row view keeps no state from the row it showed before. Mode flags set through
 * setWorkMode and setSearchStatus change only rows bound after the call. Queries go through
 * MyQueryHandler. It either swaps the adapter's cursor at once or passes an asynchronous result
 * back to the owning DeviceListFragment.
 */
package com.dallalix.platform2mc.ui;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.SearchDvcRspInfo;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

/**
 * Binds rows of the list table (or of the search table in search mode) to devicelist_item views.
 * Each row view gets a ViewHolder tag describing its folder or channel.
 */
public class BaseListAdapter extends SimpleCursorAdapter
{
	private static final String TAG = "[IPhoenix][BaseListAdapter]";
	private DeviceListFragment mFragment;
	private MyQueryHandler mQueryHandler;
	private int mWorkMode = DeviceListFragment.WORK_MODE_NORMAL;
	private boolean mIsSearchMode = false;

	/**
	 * Snapshot of one row's columns. deviceId, channel, index and needShowSrcNum are filled only
	 * for non-folder rows and keep their defaults (null, 0, false) on folders.
	 */
	static class ViewHolder
	{
		int type;
		String name;
		String groupId;
		String deviceId;
		int channel;
		int index;
		int dbPosition;
		int selected;
		int status;
		boolean needShowSrcNum;
	}

	public BaseListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, DeviceListFragment fragment)
	{
		super(context, layout, c, from, to, flags);
		mFragment = fragment;
		mQueryHandler = new MyQueryHandler(context);
	}

	public void setWorkMode(int mode)
	{
		mWorkMode = mode;
	}

	public void setSearchStatus(boolean status)
	{
		mIsSearchMode = status;
	}

	public MyQueryHandler getQueryHandler()
	{
		return mQueryHandler;
	}

	@Override
	public void bindView(View view, Context context, Cursor c)
	{
		ViewHolder vh = new ViewHolder();
		vh.type = c.getInt(c.getColumnIndexOrThrow("type"));
		vh.dbPosition = c.getInt(c.getColumnIndexOrThrow("_id"));
		vh.selected = c.getInt(c.getColumnIndexOrThrow("selected"));
		vh.status = c.getInt(c.getColumnIndexOrThrow("status"));
		vh.groupId = c.getString(c.getColumnIndexOrThrow("groupid"));
		vh.name = c.getString(c.getColumnIndexOrThrow("name"));
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		ImageView check = (ImageView) view.findViewById(R.id.checkbox);
		if (vh.type == DeviceDatabaseHelper.DEVICE_TYPE_FOLDER)
		{
			icon.setImageResource(R.drawable.device_list_folder);
			check.setVisibility(View.GONE);
		}
		else
		{
			// Non-folder rows also need the device columns: deviceid goes through
			// Constant.DecodeString, and the body blob becomes an object again through
			// Constant.getObjectFromBytes.
			vh.deviceId = Constant.DecodeString(c.getString(c.getColumnIndexOrThrow("deviceid")));
			vh.channel = c.getInt(c.getColumnIndexOrThrow("channel"));
			vh.index = c.getInt(c.getColumnIndexOrThrow("index_of_device"));
			Object body = Constant.getObjectFromBytes(c.getBlob(c.getColumnIndexOrThrow("body")));
			// The blob's class depends on the table: search rows hold a SearchDvcRspInfo wrapping
			// the DeviceInfo, list rows a bare DeviceInfo. mIsSearchMode must match the cursor's
			// source or this cast fails.
			DeviceInfo di = mIsSearchMode ? ((SearchDvcRspInfo) body).m_DevInfo : (DeviceInfo) body;
			// index_of_device picks the source within aDevSrcChn and must be below its length. An
			// empty source name falls back to the alias and a 1-based number, e.g. alias "Cam" at
			// index 0 shows "Cam:1".
			String srcName = di.aDevSrcChn[vh.index].szSrcName;
			vh.name = (srcName.length() == 0) ? di.szDevSrcAlias + ":" + (vh.index + 1) : srcName;
			// The per-source badge appears only when the device has more than one source.
			vh.needShowSrcNum = di.nDevSrcNum > 1;
			// Any non-zero status picks the online icon; only selected == 1 shows the ticked
			// checkbox.
			icon.setImageResource(vh.status != 0 ? R.drawable.device_list_gun_vs_online : R.drawable.device_list_gun_vs);
			check.setImageResource(vh.selected == 1 ? R.drawable.devicelist_selected : R.drawable.devicelist_unselected);
			// Single-select mode hides the checkbox; every other mode shows it.
			check.setVisibility(mWorkMode == DeviceListFragment.WORK_MODE_SELECT_ONE ? View.GONE : View.VISIBLE);
		}

		// DeviceListItemView fits the name beside the badge at its next bounds change; the text,
		// badge and mode are set here so a reused row shows this row at once.
		((DeviceListItemView) view).setSearchStatus(mIsSearchMode);
		TextView name = (TextView) view.findViewById(mIsSearchMode ? R.id.search_name : R.id.name);
		ImageView srcNum = (ImageView) view.findViewById(mIsSearchMode ? R.id.search_src_num : R.id.src_num);
		// The layout holds both a normal and a search variant of the name and the badge, and the
		// unused pair is hidden on every bind because row views are reused across modes.
		view.findViewById(mIsSearchMode ? R.id.name : R.id.search_name).setVisibility(View.GONE);
		view.findViewById(mIsSearchMode ? R.id.src_num : R.id.search_src_num).setVisibility(View.GONE);
		name.setVisibility(View.VISIBLE);
		name.setText(vh.name);
		if (vh.needShowSrcNum)
		{
			// The badge drawable is looked up by name from the 1-based index, e.g. index 1 gives
			// src_num_2.
			srcNum.setImageResource(Constant.getResId("src_num_" + (vh.index + 1), R.drawable.class));
			srcNum.setVisibility(View.VISIBLE);
		}
		else
		{
			srcNum.setVisibility(View.GONE);
		}
		TextView directory = (TextView) view.findViewById(R.id.search_directory);
		if (mIsSearchMode)
		{
			// The directory column is read only in search mode, so the normal-mode cursor need not
			// provide it.
			directory.setText(c.getString(c.getColumnIndexOrThrow("directory")));
			directory.setVisibility(View.VISIBLE);
		}
		else
		{
			directory.setVisibility(View.GONE);
		}
		// The tag is replaced on every bind, so a reader of the tag always gets the row now shown.
		view.setTag(vh);
	}

	/**
	 * A synchronous query becomes the adapter's cursor at once; an asynchronous one is handed to
	 * the fragment when it completes and null is returned.
	 */
	public class MyQueryHandler extends AsyncQueryHandler
	{
		public MyQueryHandler(Context context)
		{
			super(context.getContentResolver());
		}

		/**
		 * With async true, startQuery runs with token 0 and no cookie, null comes back at once,
		 * and the result arrives later in onQueryComplete. Otherwise the query runs on the calling
		 * thread and changeCursor swaps it in, closing the previous cursor.
		 */
		public Cursor doQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy, boolean async)
		{
			LogEx.d(1, TAG, "doQuery() : uri = " + uri + ", async = " + async);
			if (async)
			{
				startQuery(0, null, uri, projection, selection, selectionArgs, orderBy);
				return null;
			}
			Cursor cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
			changeCursor(cursor);
			return cursor;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			// The cursor is not set on this adapter here; it goes to the fragment's initListCursor
			// with false as the second argument.
			mFragment.initListCursor(cursor, false);
		}
	}
}
