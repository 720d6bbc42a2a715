/*
 * Shows a navigable tree of device groups and video-source channels and lets the user pick sources
 * for live preview or record review. getListCursor starts one background GetAllDevicesRunnable per
 * group id. The runnable pages groups and then devices out of Constant.mCuSdk and inserts them as
 * rows through the content resolver, posting to mHandler as it goes. The handler requeries the
 * list cursor and updates the buttons on the fragment's thread. A pick is held twice, in the
 * "selected" column of the list table and in mTempSelectVSInfo; onConfirm copies the list into
 * Constant.sSelectedDevices. The breadcrumb is kept as mFolderStack and the buttons in
 * mFolderContainer, which are pushed and popped together, while search mode points the adapter at
 * the search table fed by the ISearchDevice helper.
 */
package com.dallalix.platform2mc.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.ntv.IPhoenixSDK;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.DeviceSearchColumns;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.ListItemColumns;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.ListItemColumnsOld;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper.XDeviceColumns;
import com.dallalix.platform2mc.struct.DeviceGroupInfo;
import com.dallalix.platform2mc.struct.DeviceID;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.DeviceStatus;
import com.dallalix.platform2mc.struct.GroupID;
import com.dallalix.platform2mc.struct.SearchDvcRspInfo;
import com.dallalix.platform2mc.struct.SubsDevices;
import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;
import com.dallalix.platform2mc.ui.BaseListAdapter.MyQueryHandler;
import com.dallalix.platform2mc.ui.BaseListAdapter.ViewHolder;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.ISearchDevice;
import com.dallalix.platform2mc.utils.LogEx;
import com.dallalix.platform2mc.utils.SearchDeviceDPS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every button in its layout, including breadcrumb buttons, and as
 * the list's refresh listener. Navigation, selection and display-mode changes all end in
 * getListCursor, which resets Constant.sCurrentFolder and mCursor.
 */
public class DeviceListFragment extends BaseFragment implements RollBackListView.OnRefreshListener, View.OnClickListener
{
	private final static String TAG = "[IPhoenix][DeviceListFragment]";
    private Context         mContext = null;
	private View            myView;
	private Cursor          mCursor;
	private BaseListAdapter mDeviceAdapter;
    private RollBackListView mListView;
	private LayoutInflater  mLayoutInflater;
	/**
	 * The loaders post MSG_UPDATE_UI when their counter reaches REFRESH_NUM - 1, so the list
	 * refreshes once per 19 saved rows and once more when a read loop ends.
	 */
	private final int REFRESH_NUM = 20;

	private int 			mMode = WORK_MODE_NORMAL;
	/**
	 * Index into Constant.sSelectedDevices that select-one mode writes into; it stays -1 until
	 * setWorkMode supplies a slot, so that mode needs setWorkMode called first.
	 */
	private int 			mTarget = -1;
	private Button			mRoot;

	/**
	 * Tag object stored on each breadcrumb button; depth is the number of buttons that were
	 * already in mFolderContainer when it was added, so the first button has depth 0.
	 */
	static class FolderButtonHolder
	{
		public String name = null;
		public String gourpId = null;
		public int depth = 0;
	}

	private Button mConfirm;
	private FrameLayout mBottomGroup;
	private LinearLayout mFolderContainer;
	private HorizontalScrollView mHorizontalScrollView;
	private FrameLayout mSelectRecordTime;
	private TextView recordTime;

	private FrameLayout mPickerFrame;
	private TextView	mTimePickDone;

	private DatePicker	mDatePicker;
	private TimePicker  mTimePicker;

	private boolean     bSelectRecordTimeIsClicked = false;
	private boolean 	bTimePickDoneIsClicked = false;

	/**
	 * Volatile because the loader threads read it in their loops; onLogout sets it to make every
	 * loop stop after its current SDK call, then clears it again.
	 */
	private volatile boolean mThreadOut = false;

	private String mRootId = "";
	
	/**
	 * Static, so loader bookkeeping outlives a single fragment instance and a group that already
	 * has an entry is not loaded again on first display (unless sSDKModualType is 1). All three
	 * maps are keyed by group id.
	 */
	private static HashMap<String, Thread> mLoadThreads = new HashMap<String, Thread>();
	/**
	 * Per-group load state: 0 while the loader runs, 1 once its run() finishes. The loader threads
	 * write this map and mLoadRunnable, which is why those two are wrapped as synchronized.
	 */
	private static Map<String, Integer> mLoadThreadStatus = Collections.synchronizedMap(new HashMap<String, Integer>());
	private static Map<String, GetAllDevicesRunnable> mLoadRunnable = Collections.synchronizedMap(new HashMap<String, GetAllDevicesRunnable>());
	
	/**
	 * Selection not yet confirmed. onResume rebuilds it from the committed slots, clicks and
	 * select-all edit it, and onConfirm commits it. The same list object is handed to the search
	 * helper in onCreate.
	 */
	private ArrayList<VideoSourceInfoStatus> mTempSelectVSInfo = new ArrayList<VideoSourceInfoStatus>();

	/**
	 * Start time used for record review; the defaults apply until the picker's done button stores
	 * new values. The month is 1-based because the picker value has 1 added.
	 */
	public static int mYear = 2014;
	public static int mMonth = 10;
	public static int mDay = 1;
	public static int mHour = 0;
	public static int mMinute = 0;
	public static int mSecond = 0;

	public static final int WORK_MODE_NORMAL = 0;
	public static final int WORK_MODE_SELECT_ONE = 1;

	/**
	 * Group ids whose loader threads this instance started, in start order; a reload of the same
	 * group appends the id again, so entries can repeat.
	 */
	private ArrayList<String> mDownloadThreadID = new ArrayList<String>();

	/**
	 * Message codes dispatched by mHandler. For MSG_SEARCH_DONE, arg1 is the result (0 means
	 * failure), arg2 the search task id and obj an Integer error code.
	 */
	private final int MSG_REFRESH_COMPLETE = 0;
	private final int MSG_UPDATE_SELECTED_NUM = 1;
	public final int MSG_UPDATE_UI = 2;
	private final int MSG_AUTO_SCROLL_FOLDERS = 3;
	private final int MSG_UPDATE_SEL_ALL = 4;
	public static final int MSG_DELAY_REFRESH = 5;
	private final int MSG_GET_GROUP_FAILED = 6;
	private final int MSG_GET_DEVICE_FAILED = 7;
	public static final int MSG_SEARCH_DONE = 8;

	public boolean bSelectAllClicked = false;

	private EditText mSearchEditText = null;
	private Button   mSearchButton = null;
	private ISearchDevice mSearchDevice;
	private boolean  mIsSearchMode = false;
	private FrameLayout mFolderLayout = null;
	private TextView    mTitle = null;
	private ProgressBar mSearchProgressBar;
	/**
	 * Group ids of the breadcrumb buttons in the same order as the views in mFolderContainer.
	 * Every push and pop touches both, so the index of a button is the index of its id.
	 */
	private ArrayList<String> mFolderStack = new ArrayList<String>();
	/**
	 * Remembers whether select-all is allowed for the current folder, so exitSearchMode can show
	 * the button again after search mode hid it.
	 */
	private boolean mSelectAllStatus = false;
	private Button  mSelectAll;
	private static String SEARCH_STR_ID = "dallalix_kd_search_1510";
	private Button mDisplayModeButton = null;
	private Button mDMAll = null;
	private Button mDMOnlyOnline = null;
	private Button mDMOnlineFirst = null;
	private ImageView mMask = null;
	private LinearLayout mDMPane = null;

	/**
	 * Receives the Constant.MSG_UI_* codes sent on confirm, on select-one and when the user backs
	 * out of the root. It must be set before any of those clicks.
	 */
	private Handler mActivityHandler;
	private RelativeLayout mTitleBar = null;

	public boolean isSearchMode()
	{
		return mIsSearchMode;
	}

	public void setActivityHandler(Handler activityHandler)
	{
		mActivityHandler = activityHandler;
	}

	/**
	 * May run before the view exists; the mConfirm check skips the view changes then, and
	 * onCreateView applies mMode itself. Unlike onCreateView, this ignores record-review state
	 * when hiding the confirm bar.
	 */
	public void setWorkMode(int mode, int target)
	{
		mMode = mode;
		mTarget = target;
		if (mConfirm != null)
		{
			if (mMode == WORK_MODE_SELECT_ONE)
			{
				mConfirm.setVisibility(View.GONE);
				mBottomGroup.setVisibility(View.GONE);
			}
			else
			{
				mConfirm.setVisibility(View.VISIBLE);
				mBottomGroup.setVisibility(View.VISIBLE);
			}
		}
		if (mDeviceAdapter != null)
		{
			if (mMode == WORK_MODE_SELECT_ONE)
			{
				mDeviceAdapter.setWorkMode(WORK_MODE_SELECT_ONE);
			}
			else
			{
				mDeviceAdapter.setWorkMode(WORK_MODE_NORMAL);
			}
			mDeviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Registers this fragment with the SDK wrapper.
		Constant.mCuSdk.SetFragmentCtx(this);
		// The search helper is created once per instance and shares mHandler and the
		// pending-selection list with this fragment.
		if (mSearchDevice == null)
		{
            LogEx.d(1, TAG, "Use Search DPS");
			mSearchDevice = new SearchDeviceDPS(getActivity(), mHandler, mTempSelectVSInfo);
		}
	}

	/**
	 * Swaps the adapter's cursor; it does nothing when either the cursor or the adapter is still
	 * null.
	 */
	public void initListCursor(Cursor newCursor, boolean isLimited)
	{
		if (newCursor == null || mDeviceAdapter == null)
		{
			return;
		}
		mDeviceAdapter.changeCursor(newCursor);
	}
	
	private void getSearchResult(int taskid)
	{
        LogEx.d(1, TAG, "getSearchResult()");
		// The adapter is switched to the search table before the helper is asked to fetch the
		// results of this task.
		getSearchCrusor(mDeviceAdapter.getQueryHandler());
		mSearchDevice.startGetResult(taskid);
		mSearchProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Type 0 reports a group-load failure and type 1 a device-load failure; other values show
	 * nothing. Exceptions are caught, for example getString failing when the fragment is no longer
	 * attached.
	 */
	private void showToast(int type)
	{
		try {
			if (type == 0)
			{
				Toast toast = Toast.makeText(mContext, getString(R.string.get_group_fail), Toast.LENGTH_SHORT);
				toast.show();
			}
			else if (type == 1)
			{
				Toast toast = Toast.makeText(mContext, getString(R.string.get_device_failed), Toast.LENGTH_SHORT);
				toast.show();
			}  
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Select-all is offered only when the current folder's loader has finished and the mode is not
	 * select-one or record review. The folder must also hold at least one online IPC row, and
	 * those rows added to the rows already selected in other folders must fit MAX_VIDEO_SOURCE.
	 * For example, 3 selected elsewhere plus 5 online here passes only if 8 is within the limit.
	 */
	private void upDateRightButton()
	{
		if (mLoadThreadStatus.get(Constant.sCurrentFolder) != 1)
		{
			mSelectAll.setVisibility(View.INVISIBLE);
			mSelectAllStatus = false;
		}
		else
		{
			String selection = "selected =? AND parent !=? ";
			Cursor cursor = mContext.getContentResolver().query(ListItemColumns.CONTENT_URI, null, 
	    			   selection, new String[]{"1", Constant.sCurrentFolder}, null);
			// Counts selected rows outside the current folder; selected rows inside it are already
			// part of currentAll.
			int otherNum = cursor.getCount();
			cursor.close();

			selection = "parent =? AND type =? AND status =? ";
			cursor = mContext.getContentResolver().query(ListItemColumns.CONTENT_URI, null, 
	    			   selection, new String[]{Constant.sCurrentFolder, Integer.toString(DeviceDatabaseHelper.DEVICE_TYPE_IPC), "1"}, null);
			int currentAll = cursor.getCount();
			cursor.close();

			if (mMode == WORK_MODE_SELECT_ONE)
			{
				mSelectAll.setVisibility(View.INVISIBLE);
				mSelectAllStatus = false;
			}
			else if (otherNum + currentAll <= Constant.MAX_VIDEO_SOURCE && currentAll != 0 && Constant.sRecordReviewOn == false)
			{
				// In search mode the status is still recorded as allowed, but the button stays
				// hidden until exitSearchMode shows it.
				if (mIsSearchMode == false)
				{
					mSelectAll.setVisibility(View.VISIBLE);
				}
				mSelectAllStatus = true;
			}
			else
			{
				mSelectAll.setVisibility(View.INVISIBLE);
				mSelectAllStatus = false;
			}
		}
	}

	private ArrayList<VideoSourceInfoStatus> getSelectVS()
	{
		return mTempSelectVSInfo;
	}

	private int getSelectedNum()
	{
		return getSelectVS().size();
	}

	private void updateSelectedNum()
	{
		int num = getSelectedNum();
		// The confirm label shows the pending count; record review replaces it with a fixed label.
		String text = String.format(getResources().getString(R.string.start_preview_num), num);
		if (Constant.sRecordReviewOn)
		{
			text = getResources().getString(R.string.start_review);
		}
		mConfirm.setText(text);
	}

	/**
	 * Called from onCreateView and again from onResume; it hides select-all and resets its status
	 * each time, leaving upDateRightButton to show it again.
	 */
	private void updateTitle(View root)
	{		
		mTitleBar = (RelativeLayout) root.findViewById(R.id.title_bar);
		mTitleBar.setOnClickListener(this);
		
		TextView textView =(TextView)root.findViewById(R.id.title_left_button);
		textView.setBackgroundResource(R.drawable.style_title_back);
		
		Button selectAll = (Button)root.findViewById(R.id.select_all);
		selectAll.setVisibility(View.GONE);
		mSelectAllStatus = false;
		selectAll.setOnClickListener(this);
		
		TextView title =(TextView)root.findViewById(R.id.title);
		title.setText(R.string.device_list_title);

		textView.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		mLayoutInflater = inflater;
		myView = inflater.inflate(R.layout.fragment_devicelist, container,false);
		updateTitle(myView);
		
		mConfirm = (Button) myView.findViewById(R.id.devicelist_start_preview_btn);
		mBottomGroup = (FrameLayout) myView.findViewById(R.id.bottom_button_group);
		mConfirm.setOnClickListener(this);
		if ((mMode == WORK_MODE_SELECT_ONE) && (Constant.sRecordReviewOn == false))
		{
			mConfirm.setVisibility(View.GONE);
			mBottomGroup.setVisibility(View.GONE);
		}
		else
		{
			mConfirm.setVisibility(View.VISIBLE);
			mBottomGroup.setVisibility(View.VISIBLE);
		}

		mRoot = (Button) myView.findViewById(R.id.root);
		mRoot.setOnClickListener(this);

		mFolderContainer = (LinearLayout) myView.findViewById(R.id.folder_name_list);

		mListView = (RollBackListView) myView.findViewById(R.id.devicelist);
		mHorizontalScrollView = (HorizontalScrollView) myView.findViewById(R.id.scroll_view);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
			{
				onListItemClicked(view);
			}
		});

    	// The adapter is created before the first getListCursor call, which needs the adapter's
    	// query handler.
    	mDeviceAdapter = new BaseListAdapter(mContext, R.layout.devicelist_item,
                                            null, new String[] {}, new int[] {},
                                            0, this);
    	if (mMode == WORK_MODE_SELECT_ONE)
		{
			mDeviceAdapter.setWorkMode(WORK_MODE_SELECT_ONE);
		}
		else
		{
			mDeviceAdapter.setWorkMode(WORK_MODE_NORMAL);
		}
    	mListView.setAdapter(mDeviceAdapter);

    	// With async false, getListCursor stores the cursor but does not pass it to initListCursor
    	// itself.
    	getListCursor(mDeviceAdapter.getQueryHandler(), Constant.sCurrentFolder, false);
		
		mFolderStack.clear();
		mFolderContainer.removeAllViews();
		// getGroupList returns the path from the current folder up towards the root, so walking it
		// backwards adds the root-most button first. Folder C inside B inside A gives [C, B, A]
		// and buttons A, B, C.
		ArrayList<DeviceGroupInfo> tempList = getGroupList(Constant.sCurrentFolder);
		for (int i = tempList.size() -1; i >= 0; i--)
		{
			DeviceGroupInfo dgi = tempList.get(i);
			FolderButtonHolder fbh = new FolderButtonHolder();
			fbh.name = dgi.szGroupName;
			fbh.gourpId = dgi.groupID;
			addFolderButton(fbh);
		}

		// Looked up after getListCursor has queued MSG_UPDATE_SEL_ALL; the handler reads this
		// field only when that message is dispatched.
		mSelectAll = (Button)myView.findViewById(R.id.select_all);

		mSelectRecordTime = (FrameLayout)myView.findViewById(R.id.select_record_time_bar);
		mSelectRecordTime.setOnClickListener(this);
		recordTime = (TextView)myView.findViewById(R.id.record_time);
		
		mPickerFrame = (FrameLayout)myView.findViewById(R.id.pickerFrame);
		mTimePickDone = (TextView)myView.findViewById(R.id.time_pick_done);
		mTimePickDone.setOnClickListener(this);
		mDatePicker = (DatePicker) myView.findViewById(R.id.date_picker);
		mTimePicker = (TimePicker)myView.findViewById(R.id.time_picker);
		
        Log.d(TAG, "onCreateView() : bRecordReviewOn = " + Constant.sRecordReviewOn);
		if (Constant.sRecordReviewOn)
		{
			mSelectRecordTime.setVisibility(View.VISIBLE);
		}
		else
		{
			mSelectRecordTime.setVisibility(View.GONE);
		}

		mSearchEditText = (EditText)myView.findViewById(R.id.search_edit);
		mSearchButton = (Button)myView.findViewById(R.id.search_button);
		mSearchProgressBar = (ProgressBar)myView.findViewById(R.id.search_progressbar);

		mDisplayModeButton = (Button) myView.findViewById(R.id.display_mode);
		mDisplayModeButton.setOnClickListener(this);
		mDMAll = (Button) myView.findViewById(R.id.dm_all);
		mDMAll.setOnClickListener(this);
		mDMOnlyOnline = (Button) myView.findViewById(R.id.dm_only_online);
		mDMOnlyOnline.setOnClickListener(this);
		mDMOnlineFirst = (Button) myView.findViewById(R.id.dm_online_first);
		mDMOnlineFirst.setOnClickListener(this);
		mMask = (ImageView) myView.findViewById(R.id.mask);
		mMask.setOnClickListener(this);
		mDMPane = (LinearLayout) myView.findViewById(R.id.display_mode_pane);
		mDMPane.setOnClickListener(this);
		updateDMSelected();

		mFolderLayout = (FrameLayout) myView.findViewById(R.id.folder_container);
		
		mSearchButton.setOnClickListener(this);
		mSearchEditText.setVisibility(View.INVISIBLE);

		mTitle = (TextView) myView.findViewById(R.id.title);
		return myView;
	}

	/**
	 * Marks the button of the active display mode; if sDisplayMode matches none of the three
	 * constants, none is selected.
	 */
	private void updateDMSelected()
	{
		mDMAll.setSelected(false);
		mDMOnlyOnline.setSelected(false);
		mDMOnlineFirst.setSelected(false);
		if (Constant.sDisplayMode == Constant.DISPLAY_MODE_NORMAL)
		{
			mDMAll.setSelected(true);
		}
		else if (Constant.sDisplayMode == Constant.DISPLAY_MODE_ONLINE_FIRST)
		{
			mDMOnlineFirst.setSelected(true);
		}
		else if (Constant.sDisplayMode == Constant.DISPLAY_MODE_ONLY_ONLINE)
		{
			mDMOnlyOnline.setSelected(true);
		}
	}
	
    public void openRoot()
    {
    	if (mDeviceAdapter == null)
    	{
    		return;
    	}
    }
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Loader threads and the search helper reach the views only through these
     * messages.
     */
    public Handler mHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case MSG_REFRESH_COMPLETE:
				mListView.onRefreshComplete();
				break;
			case MSG_UPDATE_SELECTED_NUM:
				updateSelectedNum();
				break;
			// Requeries so rows inserted by the loaders since the last refresh appear; it is
			// skipped until a list cursor exists.
			case MSG_UPDATE_UI:
		        Log.d(TAG, "handleMessage() : mCursor = " + mCursor);
				if (mCursor == null)
				{
					return;
				}
				mCursor.requery();
				mDeviceAdapter.notifyDataSetChanged();
				updateSelectedNum();
				upDateRightButton();
				break;
			// Scrolls the breadcrumb to its right end: the offset is container width minus visible
			// width, clamped at 0. For example, 900 px of buttons in a 600 px view gives 300.
			case MSG_AUTO_SCROLL_FOLDERS:	
				int offset;
				if (mFolderContainer.getMeasuredWidth() - mHorizontalScrollView.getWidth() < 0)
				{
					offset = 0;
				}
				else
				{
					offset = mFolderContainer.getMeasuredWidth() - mHorizontalScrollView.getWidth();
				}
				mHorizontalScrollView.scrollTo(offset, 0);
				break;
			// A loader may finish after the user has moved on, so the button is recomputed only
			// when the finished group is still the folder on screen.
			case MSG_UPDATE_SEL_ALL:	
				String groupId = (String)msg.obj;
				if (Constant.sCurrentFolder.equalsIgnoreCase(groupId))
				{
					upDateRightButton();
				}
				break;
			// Sent 200 ms after a select-all click.
			case MSG_DELAY_REFRESH:
			if (mCursor != null)
			{
				mCursor.requery();
			}
			mDeviceAdapter.notifyDataSetChanged();
			break;
			case MSG_GET_GROUP_FAILED:
			showToast(0);
			break;
			case MSG_GET_DEVICE_FAILED:
			showToast(1);
			break;
			// On failure the helper's task is destroyed and the progress bar hidden. The cast of
			// obj needs a non-null Integer.
			case MSG_SEARCH_DONE:
			int result = msg.arg1;
			int taskid = msg.arg2;
			int errorCode = (Integer)msg.obj;
			if (result == 0)
			{
				String errMsg = String.format(getString(R.string.search_error), errorCode);
				Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
				mSearchDevice.destorySearch(taskid);
				mSearchProgressBar.setVisibility(View.GONE);
				return;
			}
			getSearchResult(taskid);
			break;

			default:
			break;
			}
		}
	};

	/**
	 * From search mode, exitSearchMode first reloads the root and clears the breadcrumb. Then the
	 * whole path down to the clicked group is rebuilt, and that path includes the group itself.
	 * Outside search mode the group is pushed as a single new breadcrumb button.
	 */
	private void onFolderClicked(View view, ViewHolder vh)
	{
		if (mIsSearchMode)
		{
			exitSearchMode();
			ArrayList<DeviceGroupInfo> tempList = getGroupList(vh.groupId);
			for (int i = tempList.size() -1; i >= 0; i--)
			{
				DeviceGroupInfo dgi = tempList.get(i);
				FolderButtonHolder fbh = new FolderButtonHolder();
				fbh.name = dgi.szGroupName;
				fbh.gourpId = dgi.groupID;
				addFolderButton(fbh);
			}
			getListCursor(mDeviceAdapter.getQueryHandler(), vh.groupId, false);
		}
		else
		{
			FolderButtonHolder fbh = new FolderButtonHolder();
			fbh.name = vh.name;
			fbh.gourpId = vh.groupId;
			addFolderButton(fbh);
			getListCursor(mDeviceAdapter.getQueryHandler(), vh.groupId, false);
		}
	}

	/**
	 * Device ids compare case-insensitively. The scan returns the last match, or -1 when nothing
	 * matches; addSelectedVSToTemp keeps keys unique, so normally there is at most one.
	 */
	private int findPosInTempList(String deviceId, int channel)
	{
		int result = -1;
		for (int i = 0; i < mTempSelectVSInfo.size(); i++)
		{
			VideoSourceInfoStatus vsis = mTempSelectVSInfo.get(i);
			if (vsis.deviceId.equalsIgnoreCase(deviceId) && (vsis.mChannel == channel))
			{
				result = i;
			}
		}
		return result;
	}

	/**
	 * Opens its own database helper instead of using the content resolver, and closes it on every
	 * call. The BETWEEN with equal bounds matches exactly one channel value. The id is encoded
	 * because saveDeviceInfo stores it through Constant.EncodeString. With no matching row, a
	 * blank object with no device id is returned.
	 */
	private VideoSourceInfoStatus getVSISFromNormalDB(ViewHolder vh)
	{
		VideoSourceInfoStatus vsis = new VideoSourceInfoStatus();
		String sql = "select * from platform_list_item where deviceid = ? AND channel between ? and ?";
		String values[] = {Constant.EncodeString(vh.deviceId), Integer.toString(vh.channel), Integer.toString(vh.channel)};
		DeviceDatabaseHelper deviceDatabaseHelper = new DeviceDatabaseHelper(mContext);
		SQLiteDatabase db = deviceDatabaseHelper.getReadableDatabase();
		Cursor c = db.rawQuery(sql, values);
		if (c != null)
		{
			if (c.moveToFirst())
			{
				byte[] data = c.getBlob(c.getColumnIndexOrThrow("body"));
				DeviceInfo vsi = (DeviceInfo)Constant.getObjectFromBytes(data);
				vsis.setVideoSrcInfoSDK(vsi);
				vsis.deviceId = vh.deviceId;
				vsis.mChannel = vh.channel;
				vsis.mIndex = vh.index;
				vsis.mDisplayName = vh.name;
				vsis.setDBPostion(vh.dbPosition);
			}
			c.close();
		}
		db.close();
		deviceDatabaseHelper.close();
		return vsis;
	}

	/**
	 * Reads the search table, where body holds a SearchDvcRspInfo rather than a DeviceInfo. Unlike
	 * the list-table variant, it sets no DB position.
	 */
	private VideoSourceInfoStatus getVSISFromSearchDB(ViewHolder vh)
	{
		VideoSourceInfoStatus vsis = new VideoSourceInfoStatus();
		String selection = "deviceid =? AND channel =?";
		Cursor cursor = mContext.getContentResolver().query(DeviceSearchColumns.CONTENT_URI, null, 
	    			   selection, new String[]{Constant.EncodeString(vh.deviceId), Integer.toString(vh.channel)}, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("body"));
				SearchDvcRspInfo svri = (SearchDvcRspInfo)Constant.getObjectFromBytes(data);
				vsis.setVideoSrcInfoSDK(svri.m_DevInfo);
				vsis.deviceId = vh.deviceId;
				vsis.mChannel = vh.channel;
				vsis.mIndex = vh.index;
				vsis.mDisplayName = vh.name;

			}
			cursor.close();
		}
		return vsis;
	}

	/**
	 * Keeps the pending list free of duplicates, keyed by device id and channel.
	 */
	private void addSelectedVSToTemp(VideoSourceInfoStatus vsis)
	{
		if (findPosInTempList(vsis.deviceId, vsis.mChannel) == -1)
		{
			mTempSelectVSInfo.add(vsis);
		}
	}

	private void delVSFromTemp(String deviceId, int channel)
	{
		int index = findPosInTempList(deviceId, channel);
		if (index != -1)
		{
			mTempSelectVSInfo.remove(index);
		}
	}

	/**
	 * Select-one writes straight into the slot Constant.sSelectedDevices[mTarget] and skips the
	 * pending list. The activity is then notified.
	 */
	private void onClickedSelectOne(ViewHolder vh)
	{
		if (mIsSearchMode)
		{
			String selection = "_id =?";
			Cursor cursor = mContext.getContentResolver().query(DeviceSearchColumns.CONTENT_URI, null, 
		    			   selection, new String[]{Integer.toString(vh.dbPosition)}, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("body"));
					SearchDvcRspInfo svri = (SearchDvcRspInfo)Constant.getObjectFromBytes(data);
					// The search row gives the device body; the list table is then matched by
					// device id and channel to find the list-row _id. That id stays -1 if the
					// source is not in the list table.
					selection = "deviceid =? AND channel =?";
					Cursor cursor2 = mContext.getContentResolver().query(ListItemColumns.CONTENT_URI, null, 
		    			   			   selection, new String[]{Constant.EncodeString(vh.deviceId), Integer.toString(vh.channel)}, null);
					int position= -1;
					if (cursor2 != null)
					{
						if (cursor2.moveToFirst())
						{
							position = cursor2.getInt(cursor.getColumnIndexOrThrow("_id"));
						}
						cursor2.close();
					}
					Constant.sSelectedDevices[mTarget].setDBPostion(position);
					Constant.sSelectedDevices[mTarget].setVideoSrcInfoSDK(svri.m_DevInfo);
					Constant.sSelectedDevices[mTarget].deviceId = vh.deviceId;
					Constant.sSelectedDevices[mTarget].mDisplayName = vh.name;
					Constant.sSelectedDevices[mTarget].mChannel = vh.channel;
					Constant.sSelectedDevices[mTarget].mIndex = vh.index;
				}
				cursor.close();
			}

			// Only the search branch clears the breadcrumb before leaving.
			mFolderStack.clear();
			mFolderContainer.removeAllViews();
			mActivityHandler.sendEmptyMessage(Constant.MSG_UI_DEVICE_LIST_OK);
		}
		else
		{
			String selection = "_id =?";
			Cursor cursor = mContext.getContentResolver().query(ListItemColumns.CONTENT_URI, null, 
		    			   selection, new String[]{Integer.toString(vh.dbPosition)}, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("body"));
					DeviceInfo vs = (DeviceInfo)Constant.getObjectFromBytes(data);
					int position = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					Constant.sSelectedDevices[mTarget].setDBPostion(position);
					Constant.sSelectedDevices[mTarget].setVideoSrcInfoSDK(vs);
					Constant.sSelectedDevices[mTarget].deviceId = vh.deviceId;
					Constant.sSelectedDevices[mTarget].mDisplayName = vh.name;
					Constant.sSelectedDevices[mTarget].mChannel = vh.channel;
					Constant.sSelectedDevices[mTarget].mIndex = vh.index;
				}
				cursor.close();
			}
			mActivityHandler.sendEmptyMessage(Constant.MSG_UI_DEVICE_LIST_OK);
		}
	}
	/**
	 * Record review allows one source: the pending list is emptied first, so afterwards it holds
	 * at most the clicked source. When selecting, the Constant.removeAll* calls run before this
	 * row's flag is written.
	 */
	private void onClickedRecordReview(View view, ViewHolder vh)
	{
		VideoSourceInfoStatus vsis;
		mTempSelectVSInfo.clear();
		if (mIsSearchMode)
		{
			if (vh.selected == 1)
			{
				Constant.removeAllInDB(mContext);
				Constant.removeAllInSearchDB(mContext);
			}
			ContentValues values = new ContentValues();
			values.clear();
			values.put("selected", vh.selected);
			String selection = "deviceid =? AND channel =?";
			// In search mode the flag goes to the list table by device id and channel, and to the
			// search table by this row's _id, so both views agree.
			mContext.getContentResolver().update(ListItemColumns.CONTENT_URI, values, 
			        selection, new String[]{Constant.EncodeString(vh.deviceId), Integer.toString(vh.channel)});
			mContext.getContentResolver().update(DeviceSearchColumns.CONTENT_URI, values, 
			        "_id =?", new String[]{Integer.toString(vh.dbPosition)});
			view.setTag(vh);
			if (mCursor != null)
			{
				mCursor.requery();
			}
			mDeviceAdapter.notifyDataSetChanged();
			vsis = getVSISFromSearchDB(vh);		
		}
		else
		{
			if (vh.selected == 1)
			{
				Constant.removeAllInDB(mContext);
			}
			ContentValues values = new ContentValues();
			values.clear();
			values.put("selected", vh.selected);
			mContext.getContentResolver().update(ListItemColumns.CONTENT_URI, values, 
					"_id =?", new String[]{Integer.toString(vh.dbPosition)});
			view.setTag(vh);
			if (mCursor != null)
			{
				mCursor.requery();
			}
			mDeviceAdapter.notifyDataSetChanged();
			vsis = getVSISFromNormalDB(vh);
		}

		if (vh.selected == 1)
		{
			addSelectedVSToTemp(vsis);
		}
		else
		{
			delVSFromTemp(vh.deviceId, vh.channel);
		}
	}

	/**
	 * Selecting is refused at the limit, but deselecting still works there because vh.selected is
	 * 1. Outside record review, offline sources (status 0) are ignored without a message. In
	 * select-one mode an already selected row only shows a toast.
	 */
	private void onIPCClicked(View view, ViewHolder vh)
	{
		int num = getSelectedNum();
		if ((num == Constant.MAX_VIDEO_SOURCE) && (vh.selected == 0))
		{
			Toast toast = Toast.makeText(mContext, getString(R.string.toast_reach_max), Toast.LENGTH_SHORT);
			toast.show();
		} 
		else if((Constant.sRecordReviewOn == true) || (vh.status != 0))
		{
			if ((vh.selected == 1) && (mMode == WORK_MODE_SELECT_ONE))
			{
				Toast toast = Toast.makeText(mContext, getString(R.string.toast_already_selected), Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				// The holder's flag is flipped first; every branch below writes this new value to
				// the database and sets the holder back on the view.
				if (vh.selected == 0)
				{
					vh.selected = 1;
				}
				else
				{
					vh.selected = 0;
				}
				if (Constant.sRecordReviewOn)
				{
					onClickedRecordReview(view,vh);
				}
				else if(mMode == WORK_MODE_SELECT_ONE)
				{
					onClickedSelectOne(vh);
				}
				else
				{
					// The update uses device id and channel in both tables, so the same source
					// shown in its folder list also changes state.
					if (mIsSearchMode)
					{
						ContentValues values = new ContentValues();
						values.clear();
						values.put("selected", vh.selected);
						String selection = "deviceid =? AND channel =?";
						mContext.getContentResolver().update(ListItemColumns.CONTENT_URI, values, 
				        		selection, new String[]{Constant.EncodeString(vh.deviceId), Integer.toString(vh.channel)});
						mContext.getContentResolver().update(DeviceSearchColumns.CONTENT_URI, values, 
						        selection, new String[]{Constant.EncodeString(vh.deviceId), Integer.toString(vh.channel)});
						view.setTag(vh);
						if (mCursor != null)
						{
							mCursor.requery();
						}
						mDeviceAdapter.notifyDataSetChanged();
						VideoSourceInfoStatus vsis = getVSISFromSearchDB(vh);
						if (vh.selected == 1)
						{
							addSelectedVSToTemp(vsis);
						}
						else
						{
							delVSFromTemp(vh.deviceId, vh.channel);
						}
						// Goes through the handler so the confirm label updates after the current
						// click has been handled.
						mHandler.sendEmptyMessage(MSG_UPDATE_SELECTED_NUM);
					}
					else
					{
						ContentValues values = new ContentValues();
						values.clear();
						values.put("selected", vh.selected);
						mContext.getContentResolver().update(ListItemColumns.CONTENT_URI, values, 
								"_id =?", new String[]{Integer.toString(vh.dbPosition)});
						view.setTag(vh);
						if (mCursor != null)
						{
							mCursor.requery();
						}
						VideoSourceInfoStatus vsis = getVSISFromNormalDB(vh);
						if (vh.selected == 1)
						{
							addSelectedVSToTemp(vsis);
						}
						else
						{
							delVSFromTemp(vh.deviceId, vh.channel);
						}
						mDeviceAdapter.notifyDataSetChanged();
						mHandler.sendEmptyMessage(MSG_UPDATE_SELECTED_NUM);
					}
				}
			}
		}
	}

	/**
	 * Clicks count only while this fragment is MainActivity's main fragment. Row types other than
	 * folder and IPC are ignored.
	 */
	private void onListItemClicked(View view)
	{	
		if(MainActivity.mMainFragment == MainActivity.mDeviceListFragment)
		{	
			bSelectAllClicked = false;
			ViewHolder vh = (ViewHolder)view.getTag();
			// type 1 is a folder, type 2 a video source
			if (vh.type == DeviceDatabaseHelper.DEVICE_TYPE_FOLDER)
			{
				onFolderClicked(view, vh);
			}
			else if (vh.type == DeviceDatabaseHelper.DEVICE_TYPE_IPC)
			{
				onIPCClicked(view, vh);
			}
		}
	}

	/**
	 * Pulls one status notification from the native SDK, which fills the passed objects. Only
	 * status type 0 carries an online flag; any other type writes offline. Every row of that
	 * device, one per channel, is updated by _id, and then the list is requeried.
	 */
	public void getSubscriptNotify()
	{
		int isOnline[] = {0};
		DeviceID	mDeviceID = new DeviceID();
        DeviceStatus mDeviceStatus = new DeviceStatus();
        IPhoenixSDK.JSetMsg(isOnline,mDeviceID,mDeviceStatus);
        String strdeviceID = mDeviceID.szID;
        int type = mDeviceStatus.emStatusType;
        boolean status = false;
        if (type == 0)
        {
        	status = mDeviceStatus.bOnline;
        }
        String selection = "deviceid =?";
        Cursor cursor = mContext.getContentResolver().query(ListItemColumns.CONTENT_URI, null, selection, 
        		new String[] { Constant.EncodeString(strdeviceID) }, null);
        if (cursor != null)
        {
        	while (cursor.moveToNext())
        	{	
        		ContentValues values = new ContentValues();
        		values.clear();
        		values.put("status", status);
        		mContext.getContentResolver().update(ListItemColumns.CONTENT_URI, values, 
        				"_id =?", new String[]{Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("_id")))});
	    	}
        	cursor.close();
		}
        Message msg = mHandler.obtainMessage();
		msg.what = MSG_UPDATE_UI;
		mHandler.sendMessage(msg);
	}

	/**
	 * The id is pushed only after the null checks, so a skipped button never leaves a stray stack
	 * entry.
	 */
	private void addFolderButton(FolderButtonHolder fbh)
	{	
		if (fbh != null)
		{
	        Log.d(TAG, "addFolderButton() : fbh.name = " + fbh.name
	        + ", fbh.gourpId = " + fbh.gourpId);
		}
		if (fbh == null || fbh.name == null)
		{
			return;
		}
		mFolderStack.add(fbh.gourpId);
		// Names shorter than 5 characters get (5 - length) / 2 spaces on each side. For example,
		// "AB" gets one pair and becomes " AB ", while "A" gets two pairs.
		int minLength = 5;
		if (fbh.name.length() < minLength)
		{
			int length = fbh.name.length();
			for (int i = 0; i < (minLength - length)/2; i++)
			{	
				fbh.name = " " + fbh.name + " ";
			}
		}
		
		LinearLayout ll = (LinearLayout)mLayoutInflater.inflate(R.layout.folder_button, mFolderContainer, false);
		Button button = (Button)ll.findViewById(R.id.folder_button);
		button.setBackgroundResource(R.drawable.style_folder_button_other);
		TextPaint tp = button.getPaint();
		Rect rect = new Rect();
		tp.getTextBounds(fbh.name, 0, fbh.name.length(),rect);
		int lengthPX = rect.width();
		// If the text measures more than 100 dp, only the first 4 and last 4 characters are kept,
		// with " ... " between them.
		if (Constant.px2dip(mContext, lengthPX) > 100)
		{
			String ret = "";
			ret = fbh.name.substring(0, 4) + " ... " + fbh.name.substring(fbh.name.length() - 4, fbh.name.length());
			button.setText(" " + ret);
		}
		else
		{
			button.setText(" " + fbh.name);
		}
		button.setTextColor(mContext.getResources().getColor(R.color.white));
		button.setBackgroundResource(R.drawable.style_folder_button_other);
		// The depth is the child count before this button is added, matching its index in
		// mFolderContainer and in mFolderStack.
		fbh.depth = mFolderContainer.getChildCount();
		button.setTag(fbh);
		button.setOnClickListener(this);
		// Every button after the first overlaps the previous one by 15 dp through a negative left
		// margin.
		if (mFolderContainer.getChildCount() > 0)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 0 - Constant.dip2px(mContext, 15.0F);
			mFolderContainer.addView(ll, params);
		}
		else
		{
			mFolderContainer.addView(ll);
		}
	}


	/**
     * Handle logout cases.
     */
	public void onLogout()
    {
		/**
		 * set the flag.
		 */
		mThreadOut = true;

		/**
		 * wait till all download threads die.
		 */
		for (int i = 0; i < mDownloadThreadID.size(); i++)
		{
			// Blocks the caller until every loader started by this instance has ended. The threads
			// see mThreadOut after their current SDK call, and raising priority helps them get
			// there sooner. A repeated id simply checks a finished thread again.
			Thread thread = mLoadThreads.get(mDownloadThreadID.get(i));
			thread.setPriority(Thread.MAX_PRIORITY);
			while(thread.isAlive() == true) 
			{   
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Ends any search in progress.
		if (mSearchDevice != null)
		{
			mSearchDevice.endSearch();
			mSearchProgressBar.setVisibility(View.GONE);
		}

		/**
         * clear the mLoadThreads Hashmap.
         */
		mLoadThreads.clear();
		// With mLoadThreads cleared just above, the next getListCursor for any group starts a new
		// loader. mLoadThreadStatus keeps its old values until that loader replaces them.
		mDownloadThreadID.clear();
		// Cleared last, so loaders started later are not stopped at once.
		mThreadOut = false;
	}

	
	/**
	 * Runs synchronously over enabled search rows and stores the result in mCursor, so
	 * MSG_UPDATE_UI requeries search results while search mode is on.
	 */
	private Cursor getSearchCrusor(MyQueryHandler queryhandler)
	{
		Uri uri = DeviceSearchColumns.CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();
		String selection = "enable=?";
		String values[] = {"1"};
		Cursor cursor = queryhandler.doQuery(uri, null, selection, values, null,false);
		if (cursor != null)
		{
			initListCursor(cursor, false);
		}
		mCursor = cursor;
		
		return cursor;
	}

	/**
	 * Follows parent links through GetGroupInfo until the root id is reached or a lookup fails.
	 * The result runs from the given group upwards and excludes the root: C in B in A gives [C, B,
	 * A]. The root itself gives an empty list, and a failed lookup returns the part found so far.
	 */
	private ArrayList<DeviceGroupInfo> getGroupList(String groupId)
	{
		GroupID cGroupId = new GroupID();
		cGroupId.szID = groupId;
		boolean result = true;
		ArrayList<DeviceGroupInfo> tempList = new ArrayList<DeviceGroupInfo>();
		while((result == true) && !cGroupId.szID.equals(getRootId()))
		{
			DeviceGroupInfo dgi = new DeviceGroupInfo();
	        LogEx.d(2, TAG, "GetGroupInfo(): GroupId = " + cGroupId.szID);
			result = Constant.mCuSdk.GetGroupInfo(cGroupId, dgi);
			if (result)
			{	
				tempList.add(dgi);
				cGroupId.szID = dgi.parentID;
			}
		}
		return tempList;
	}

	private Cursor getListCursor(MyQueryHandler queryhandler, String groupId, boolean async)
	{
		Log.d(TAG, "getListCursor() : groupId = " + groupId);

		// Loading the root always resets the breadcrumb, whatever path led here.
		if(getRootId().equalsIgnoreCase(groupId))
		{
			mFolderContainer.removeAllViews();
			mFolderStack.clear();
		}

		// First visit: a low-priority loader is started, and the group's status goes to 0 so
		// select-all stays hidden until the loader finishes.
		if (mLoadThreads.containsKey(groupId) == false)
		{   
			Log.d(TAG, "getListCursor() : folderFirstOpen");
			GetAllDevicesRunnable	runnable = new GetAllDevicesRunnable(groupId);
			Thread t = new Thread(runnable);
			t.setPriority(Thread.MIN_PRIORITY);
			t.setName("download device thread: " + groupId);
			mDownloadThreadID.add(groupId);
			mLoadThreads.put(groupId,t);
			mLoadThreadStatus.put(groupId, 0);
			mLoadRunnable.put(groupId, runnable);
			t.start();
		}
		else
		{
			// When sSDKModualType is 1, every revisit reloads from the SDK. A running loader is
			// told to stop, and the caller polls every 100 ms until it has ended. The group's rows
			// are then deleted before a new loader starts, so no row is inserted twice. Otherwise
			// the rows already stored are reused.
			if (Constant.sSDKModualType == 1)
			{
				Thread thread = mLoadThreads.get(groupId);
				if (thread.isAlive() == true)
				{
					mLoadRunnable.get(groupId).mRunnableStop = true;
				}
				while(thread.isAlive() == true) 
				{   
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Uri uri = ListItemColumns.CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();
	    		mContext.getContentResolver().delete(
	    			uri, "parent=?", new String[] {groupId});
				Log.d(TAG, "getListCursor() : folderFirstOpen");
				GetAllDevicesRunnable	runnable = new GetAllDevicesRunnable(groupId);
				Thread t = new Thread(runnable);
				t.setPriority(Thread.MIN_PRIORITY);
				t.setName("download device thread: " + groupId);
				mDownloadThreadID.add(groupId);
				mLoadThreads.put(groupId,t);
				mLoadThreadStatus.put(groupId, 0);
				mLoadRunnable.put(groupId, runnable);
				t.start();
			}
			else
			{
				updateSelectedNum();
			}
		}

		// Queued before sCurrentFolder changes, but handled afterwards, so the handler's folder
		// check sees this group as current.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_SEL_ALL, 0, 0, groupId);
		mHandler.sendMessage(msg);
		// A null handler throws only after any loader has been started and the message queued.
		if (queryhandler == null)
		{
			throw new IllegalArgumentException();
		}
		Constant.sCurrentFolder = groupId;

		Uri uri = ListItemColumns.CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();

		String selection;
		String values[];
		// Only-online adds status=1; folder rows are saved with status 1, so they stay visible
		// under that filter.
		if (Constant.sDisplayMode == Constant.DISPLAY_MODE_ONLY_ONLINE)
		{
			selection = "parent =? AND enable=? AND status=?";
			values = new String[]{groupId, "1", "1"};
		}
		else
		{
			selection = "parent =? AND enable=?";
			values = new String[]{groupId, "1"};
		}
		Cursor cursor;
		// Online-first sorts by status descending, so online rows (1) come before offline rows
		// (0).
		if (Constant.sDisplayMode == Constant.DISPLAY_MODE_ONLINE_FIRST)
		{
			cursor = queryhandler.doQuery(uri, null, selection, values, "status desc",async);
		}
		else
		{
			cursor = queryhandler.doQuery(uri, null, selection, values, null,async);
		}
		// Only the async path hands the cursor to initListCursor here; mCursor is updated either
		// way so MSG_UPDATE_UI requeries the newest cursor.
		if (cursor != null && async == true)
		{
			initListCursor(cursor, false);
		}
		mCursor = cursor;
		Log.d(TAG, "groupId: " + groupId + "getListCursor mCursor: " + mCursor);
		return cursor;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The search button is hidden when sSDKModualType is 1.
		if (Constant.sSDKModualType == 1)
		{
			mSearchButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			mSearchButton.setVisibility(View.VISIBLE);
		}
		// Only the flag is reset here. Picks that were not confirmed are dropped when the pending
		// list is rebuilt from the committed slots that hold SDK info.
		mIsSearchMode = false;
		updateTitle(myView);
		mTempSelectVSInfo.clear();
		for (int i =0; i < Constant.sSelectedDevices.length; i++)
		{	
			if (Constant.sSelectedDevices[i].getVideoSrcInfoSDK() != null)
			{
				VideoSourceInfoStatus vsis = new VideoSourceInfoStatus(Constant.sSelectedDevices[i]);
				mTempSelectVSInfo.add(vsis);
			}
		}
		updateSelectedNum();
		// Loaders run at high priority while the list is visible; onPause lowers them again.
		for (int i = 0; i < mDownloadThreadID.size(); i++)
		{
			mLoadThreads.get(mDownloadThreadID.get(i)).setPriority(Thread.MAX_PRIORITY);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		for (int i = 0; i < mDownloadThreadID.size(); i++)
		{
			mLoadThreads.get(mDownloadThreadID.get(i)).setPriority(Thread.MIN_PRIORITY);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Closes the last cursor this fragment stored.
		if (mCursor != null && !mCursor.isClosed())
		{
			mCursor.close();
		}
		mCursor = null;
	}

    /**
     * Runs on a loader thread. One row goes into the device table for the device, then one list
     * row for each of its nDevSrcNum channels. Every channel row carries the whole serialized
     * DeviceInfo as its body. Channel rows start offline (status 0) until subscription
     * notifications update them.
     */
    private void saveDeviceInfo(String parentID, DeviceInfo di)
	{
		byte[] data = null;
		try {
			data = Constant.getBytesFromObject(di);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(data != null)
		{
			ContentValues values = new ContentValues();
			values.put("name", di.szDevSrcAlias);
			values.put("parent", parentID);
			values.put("body", data);

			Uri uri = mContext.getContentResolver().insert(XDeviceColumns.CONTENT_URI,values);
			List<String> pathSegmentsList = uri.getPathSegments();
			Integer.valueOf(pathSegmentsList.get(pathSegmentsList.size()-1));

	    	if (di != null && di.aDevSrcChn != null)
			{
				for (int i = 0; i < di.nDevSrcNum; i++)
				{
					// A logout stops the insertion partway through a device's channels.
					if (mThreadOut == true)
					{
						break;
					}
					{
						ContentValues values1 = new ContentValues();
						values1.put("parent", parentID);
						values1.put("status",Integer.toString(0));
						values1.put("vstype", Integer.toString(di.nDevCap));
						values1.put("channel", Integer.toString(di.aDevSrcChn[i].nSn));
						values1.put("index_of_device", Integer.toString(i));
						// An empty channel name falls back to alias, colon and 1-based channel
						// number, for example "Gate:1" for the first channel of "Gate".
						values1.put("name", di.aDevSrcChn[i].szSrcName.length() == 0 ? di.szDevSrcAlias + ":" + (i + 1) : di.aDevSrcChn[i].szSrcName);
						byte[] vsData = null;
						try {
							vsData = Constant.getBytesFromObject(di);
						} catch (IOException e) {
							e.printStackTrace();
						}
						values1.put("body", vsData);
						values1.put("deviceid", Constant.EncodeString(di.deviceID));
						values1.put("enable", 1);
						values1.put("domainid", "hello");
						values1.put("type", String.valueOf(DeviceDatabaseHelper.DEVICE_TYPE_IPC));

						// If this source is in a committed slot, the new row is marked selected.
						// Matching compares device id case-insensitively plus channel.
						int indexInOld = -1;
				    	for(int x = 0; x < Constant.MAX_VIDEO_SOURCE; x++)
				    	{
				    		Log.d("bindView" , "devName: " + Constant.sSelectedDevices[x].deviceId);
				    		if(Constant.sSelectedDevices[x].deviceId.equalsIgnoreCase(di.deviceID)
				    				&& (Constant.sSelectedDevices[x].mChannel == di.aDevSrcChn[i].nSn))
				    		{
				    			indexInOld = x;
				    			values1.put("selected", true);
				    			break;
				    		}
				    	}
	
						Uri uri1 = mContext.getContentResolver().insert(ListItemColumns.CONTENT_URI, values1);
						if (indexInOld != -1)
						{
							// The slot gets the new row id, so later updates by DB position
							// (revertChange, select-one) point at the reloaded row.
							Constant.sSelectedDevices[indexInOld].setDBPostion((int)ContentUris.parseId(uri1));
						}
					}
				}
			}
		}
	}

    /**
     * Folder rows are stored enabled and with status 1, which keeps them in every display-mode
     * query. Their groupid column is what onFolderClicked navigates with.
     */
    private void saveDeviceGroupInfo(String parentID ,DeviceGroupInfo rgi)
	{	
		byte[] data = null;
		try {
			data = Constant.getBytesFromObject(rgi);
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(data != null)
		{
			ContentValues values = new ContentValues();
			values.put("name", rgi.szGroupName);
			values.put("parent", parentID);
			values.put("groupid",rgi.groupID);
			values.put("body", data);
			values.put("enable", 1);
			values.put("status", 1);
			values.put("type", String.valueOf(DeviceDatabaseHelper.DEVICE_TYPE_FOLDER));
			mContext.getContentResolver().insert(ListItemColumns.CONTENT_URI,values);
		}
	}
    
 	/**
 	 * Loads one group: subgroups first, then devices. The group is then marked done and the
 	 * runnable dropped from mLoadRunnable, and the handler recomputes select-all. The status
 	 * becomes 1 even when loading failed or was stopped.
 	 */
 	class GetAllDevicesRunnable implements Runnable
    {
    	String mParentId = "";
    	/**
    	 * Set by getListCursor to end the read loops early when the group is reloaded.
    	 */
    	volatile boolean mRunnableStop = false;
    	public GetAllDevicesRunnable(String parentId)
    	{
    		super();
    		mParentId = parentId;
    	}
    	@Override
		public void run() 
    	{
    		getGroupsFromSDK(mParentId);
    		getDevicesFromSDK(mParentId);
    		mLoadThreadStatus.put(mParentId, 1);
    		mLoadRunnable.remove(mParentId);
    		Message msg = mHandler.obtainMessage(MSG_UPDATE_SEL_ALL, 0, 0, mParentId);
    		mHandler.sendMessage(msg);
		}

		/**
		 * GetDeviceByGroup returns a request id that GetDeviceNext pages through. A zero id with
		 * no error reads nothing. While it reads, device ids are collected into subscription
		 * batches of 20.
		 */
		private void getDevicesFromSDK(String groupID)
    	{
    		int refreshCount = 0;
	    	int subscriptCount = 0;
	    	int[] errorCode = {0};
	    	SubsDevices mSubsDevices = new SubsDevices();
	    	GroupID gGroupID = new GroupID();
	    	gGroupID.szID = groupID;
	    	int reqID = Constant.mCuSdk.GetDeviceByGroup(gGroupID,errorCode);
	    	if(reqID != 0 || errorCode[0] != 0)
	    	{
	    		if(errorCode[0] != 0)
	    		{
	    			mHandler.sendEmptyMessage(MSG_GET_DEVICE_FAILED);
	    		}
	    		else
	    		{
	    			boolean isContinue = true;
	    	    	while (isContinue &&(mThreadOut == false) && (mRunnableStop == false))
	    	    	{
	    	    		// The error slot is cleared before each read because the subscription call
	    	    		// below shares the same array.
	    	    		errorCode[0] = 0;
	                    DeviceInfo di = new DeviceInfo();
	    				isContinue = Constant.mCuSdk.GetDeviceNext(reqID,di,errorCode);
	    				// This code triggers another read. continue goes back to the loop
	    				// condition, so the retry happens only while isContinue is still true.
	    				if (errorCode[0] == 60014)
	    				{
	    					continue;
	    				}
	    				if ((isContinue == false) && (errorCode[0] != 0))
	    				{
	    					mHandler.sendEmptyMessage(MSG_GET_DEVICE_FAILED);
	    				}
	                    Log.d(TAG, "getDevicesFromSDK() : di.nDevSrcNum = " + di.nDevSrcNum + ", di.szDevSrcAlias = " + di.szDevSrcAlias
	                    + ", isContinue = " + isContinue + ", di.nDevCap = " + di.nDevCap + ", errorCode[0] = " + errorCode[0]);
	    				if (isContinue != false && (di != null))
	    				{
	    	                saveDeviceInfo(groupID, di);
							refreshCount++;
							{
								// A full batch is sent when the 21st device arrives, and that
								// device starts the next batch. With 45 devices, batches of 20 go
								// out at devices 21 and 41, and the last 5 go out when reading
								// ends.
								if (subscriptCount == 20)
								{
						    		Log.d(TAG, "getDevicesFromSDK() : subscriptCount = " + subscriptCount);
									mSubsDevices.bySubsDevNum = 20;
									subscriptCount = 0;
									boolean resultSubscript = Constant.mCuSdk.SetSubscriptDeviceStatus(mSubsDevices,Constant.SUBSCRIPT_CHN_ONLINE,errorCode);
						    		Log.d(TAG, "getDevicesFromSDK() : resultSubscript = " + resultSubscript);
									mSubsDevices.vctDevID[subscriptCount] = new DeviceID();
									mSubsDevices.vctDevID[subscriptCount].szID = di.deviceID;
								}
								else
								{
									mSubsDevices.vctDevID[subscriptCount] = new DeviceID();
									mSubsDevices.vctDevID[subscriptCount].szID = di.deviceID;
								}
								subscriptCount++;
							}
	    				}
						else if (subscriptCount > 0)
						{
				    		Log.d(TAG, "getDevicesFromSDK() : subscriptCount = " + subscriptCount);
							mSubsDevices.bySubsDevNum = (byte)subscriptCount;
							subscriptCount = 0;
							boolean resultSubscript = Constant.mCuSdk.SetSubscriptDeviceStatus(mSubsDevices,Constant.SUBSCRIPT_CHN_ONLINE,errorCode);
				    		Log.d(TAG, "getDevicesFromSDK() : resultSubscript = " + resultSubscript);
						}

	    				// Every 19 saved rows the list refreshes and the thread yields 5 ms; the
	    				// final read also refreshes, so the last partial batch of rows appears.
	    				if (refreshCount == REFRESH_NUM - 1)
						{
							mHandler.sendEmptyMessage(MSG_UPDATE_UI);
							refreshCount = 0;
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else if (isContinue == false)
						{
							mHandler.sendEmptyMessage(MSG_UPDATE_UI);
							refreshCount = 0;
						}
	    	    	}
	    		}
		    	
	    	}
    	}
    	
    	/**
    	 * Same paging as the device loader, but without subscriptions or the retry on a specific
    	 * error code.
    	 */
    	private void getGroupsFromSDK(String groupID)
    	{
    		int refreshCount = 0;
	    	int[] errorCode = {0};
	    	GroupID gGroupID = new GroupID();
	    	gGroupID.szID = groupID;
	    	int reqID = Constant.mCuSdk.GetGroupByGroup(gGroupID,errorCode);
	    	if(reqID != 0 || errorCode[0] != 0)
	    	{
	    		if(errorCode[0] != 0)
	    		{
	    			mHandler.sendEmptyMessage(MSG_GET_GROUP_FAILED);
	    		}
	    		else
	    		{
	    			boolean isContinue = true;
	    	    	while (isContinue &&(mThreadOut == false) && (mRunnableStop == false))
	    	    	{
	                    DeviceGroupInfo rgi = new DeviceGroupInfo();
	    				isContinue = Constant.mCuSdk.GetGroupNext(reqID,rgi,errorCode);
	    				if ((isContinue == false) && (errorCode[0] != 0))
	    				{
	    					mHandler.sendEmptyMessage(MSG_GET_GROUP_FAILED);
	    				}
	    				if (isContinue != false && (rgi != null))
	    				{
	    	                saveDeviceGroupInfo(groupID, rgi);
							refreshCount++;
	    				}

	    				if (refreshCount == REFRESH_NUM - 1)
						{
							mHandler.sendEmptyMessage(MSG_UPDATE_UI);
							refreshCount = 0;
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else if (isContinue == false)
						{
							mHandler.sendEmptyMessage(MSG_UPDATE_UI);
							refreshCount = 0;
						}
	    	    	}
	    		}
	    	}
    	}
    } 
    
	@Override
	public void onRefresh()
	{
	}

	public void revertChange()
	{
		/**
		 * revert change in database.
		 */
		String selection = "selected =? ";
    	// Undoes picks made since the last confirm. Each selected row is looked up by device id
    	// and channel in the old-table snapshot, and the flag is cleared unless the snapshot also
    	// has it selected.
    	Cursor c = mContext.getContentResolver().query(ListItemColumns.CONTENT_URI, null, selection, new String[]{"1"}, null);
    	if (c != null)
    	{
    		while(c.moveToNext())
    		{
				String deviceIdTemp = c.getString(c.getColumnIndexOrThrow("deviceid"));
				String deviceId = Constant.DecodeString(deviceIdTemp);
				int channel = c.getInt(c.getColumnIndexOrThrow("channel"));
				String selectionOld = "deviceid =? AND channel =?";
				Cursor c_old = mContext.getContentResolver().query(ListItemColumnsOld.CONTENT_URI, null, 
		    			   selectionOld, new String[]{Constant.EncodeString(deviceId), String.valueOf(channel)}, null);
				int selected = 0;
				if (c_old != null)
				{   
					if (c_old.moveToNext())
			        {
						selected = c_old.getInt(c_old.getColumnIndexOrThrow("selected"));
			        }
					c_old.close();
				}
				if (selected != 1)
				{
		    		ContentValues values = new ContentValues();
					values.clear();
					values.put("selected", false);
					mContext.getContentResolver().update(ListItemColumns.CONTENT_URI, values, 
						"_id =?", new String[]{Integer.toString(c.getInt(c.getColumnIndexOrThrow("_id")))});
				}
    		}
    		c.close();
    	}
    	/**
    	 * revert change in database.
    	 */
    	for (int i = 0; i < Constant.MAX_VIDEO_SOURCE; i++)
        {
    		// Then every committed slot holding SDK info is marked selected again through its
    		// stored DB position.
    		if (Constant.sSelectedDevices[i].getVideoSrcInfoSDK() != null)
            {
	    		ContentValues values = new ContentValues();
				values.clear();
				values.put("selected", true);
				mContext.getContentResolver().update(ListItemColumns.CONTENT_URI, values, 
					"_id =?", new String[]{Integer.toString(Constant.sSelectedDevices[i].getDBPostion())});
            }
        }
	}

	/**
	 * Hides the keyboard, restores the normal title, folder bar and display-mode button, and
	 * reloads the root with an empty breadcrumb.
	 */
	private void exitSearchMode()
	{
		mIsSearchMode = false;
		mSearchDevice.endSearch();
		mSearchProgressBar.setVisibility(View.GONE);
		mDisplayModeButton.setVisibility(View.VISIBLE);
		mDeviceAdapter.setSearchStatus(false);
		mSearchEditText.setVisibility(View.INVISIBLE);
		mFolderLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		// Select-all comes back only if the last check allowed it.
		if (mSelectAllStatus == true)
		{
			mSelectAll.setVisibility(View.VISIBLE);
		}
		InputMethodManager m = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),0);  
		bSelectAllClicked = false;
		mFolderContainer.removeAllViews();
		mFolderStack.clear();
        getListCursor(mDeviceAdapter.getQueryHandler(), getRootId(), false);
	}

	/**
	 * Out of a folder, the parent is found before popping, because getParentId looks up the
	 * current folder's position in the stack. With an empty stack the activity is told to return
	 * to live preview and the picks not confirmed are reverted.
	 */
	public void onBackPressed()
	{	
		Log.d(TAG, "onBackPressed()");
		if (mIsSearchMode)
		{
			exitSearchMode();
		}
		else
		{
			bSelectAllClicked = false;
			if (mFolderStack.size() == 0)
			{
				mActivityHandler.sendEmptyMessage(Constant.MSG_UI_BACK_TO_LIVEPREVIEW);
				revertChange();
			}
			else
			{
				String parentGroupId = getParentId(Constant.sCurrentFolder);
				mFolderContainer.removeViewAt(mFolderContainer.getChildCount() - 1);
				mFolderStack.remove(mFolderStack.size() - 1);
	        	getListCursor(mDeviceAdapter.getQueryHandler(), parentGroupId, false);
			}
			mDeviceAdapter.notifyDataSetChanged();
			mListView.invalidate();
		}
	}

	/**
	 * Marks every online IPC row of the current folder as selected and adds it to the pending
	 * list. There is no limit check here; upDateRightButton shows the button only when all of them
	 * fit.
	 */
	public void selectAll()
	{
		String selection = "parent =? AND type =? AND status =? ";
    	Cursor c = mContext.getContentResolver().query(ListItemColumns.CONTENT_URI, null, selection, 
    	new String[]{Constant.sCurrentFolder, Integer.toString(DeviceDatabaseHelper.DEVICE_TYPE_IPC), "1"}, null);
    	if (c != null)
    	{
    		while(c.moveToNext())
    		{
        		ContentValues values = new ContentValues();
				values.clear();
				values.put("selected", 1);
				mContext.getContentResolver().update(ListItemColumns.CONTENT_URI, values, 
					"_id =?", new String[]{Integer.toString(c.getInt(c.getColumnIndexOrThrow("_id")))});

				VideoSourceInfoStatus vsis = new VideoSourceInfoStatus();
				byte[] data = c.getBlob(c.getColumnIndexOrThrow("body"));
				DeviceInfo vsi = (DeviceInfo)Constant.getObjectFromBytes(data);
				vsis.setVideoSrcInfoSDK(vsi);
				// The device id comes from the deserialized body, because the deviceid column
				// holds the encoded form.
				vsis.deviceId = vsi.deviceID;
				vsis.mChannel = c.getInt(c.getColumnIndexOrThrow("channel"));
				vsis.mIndex = c.getInt(c.getColumnIndexOrThrow("index_of_device"));
				vsis.mDisplayName = c.getString(c.getColumnIndexOrThrow("name"));
				vsis.setDBPostion(c.getInt(c.getColumnIndexOrThrow("_id")));
				addSelectedVSToTemp(vsis);  
    		}
    		c.close();
    	}
		bSelectAllClicked = true;
 		updateSelectedNum();
 		mDeviceAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.title_bar:
			mListView.setSelection(0);
			break;
			// Pops every button after the clicked one: total - depth - 1. With four buttons and a
			// click on depth 1, the last two go, and that group is loaded.
			case R.id.folder_button:
			{
				FolderButtonHolder fbh = (FolderButtonHolder)v.getTag();
				int total = mFolderContainer.getChildCount();
				for (int i = 0; i < (total - fbh.depth - 1); i++)
				{
					mFolderContainer.removeViewAt(mFolderContainer.getChildCount() - 1);
					mFolderStack.remove(mFolderStack.size() - 1);
				}
	        	getListCursor(mDeviceAdapter.getQueryHandler(), fbh.gourpId, false);
			}
			break;
			case R.id.select_record_time_bar:
			// Each tap on the time bar shows or hides the pickers.
			bSelectRecordTimeIsClicked = !bSelectRecordTimeIsClicked;
			if (bSelectRecordTimeIsClicked)
			{
				mPickerFrame.setVisibility(View.VISIBLE);
			}
			else
			{
				mPickerFrame.setVisibility(View.GONE);
			}
			break;

			case R.id.root:
			{
				bSelectAllClicked = false;
				mFolderContainer.removeAllViews();
				mFolderStack.clear();
	        	getListCursor(mDeviceAdapter.getQueryHandler(), getRootId(), false);
			}
			break;

			case R.id.devicelist_start_preview_btn:
			bSelectAllClicked = false;
			// The flag is set globally before onConfirm runs.
			Constant.bOnConfirmClicked = true;
			onConfirm();
			break;

			case R.id.select_all:
			{
				// The list is refreshed once at once and again 200 ms later through
				// MSG_DELAY_REFRESH.
				selectAll();
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_DELAY_REFRESH;
				mHandler.sendMessageDelayed(msg, 200);
			}
			break;

			case R.id.time_pick_done:
			bTimePickDoneIsClicked = true;

			mYear = mDatePicker.getYear();
			// The picker's month is 0-based, so 1 is added; seconds are always 0. The label pads
			// each part to two digits, for example 2014.03.07 09:05.
			mMonth = mDatePicker.getMonth() + 1;
			mDay = mDatePicker.getDayOfMonth();

			mHour = mTimePicker.getCurrentHour();
			mMinute = mTimePicker.getCurrentMinute();
			mSecond = 0;

			String text =  getString(R.string.start_time_string) + ": " + revertTime(mYear) + "."
							+ revertTime(mMonth) + "." + revertTime(mDay) + " " + revertTime(mHour) + ":"
							+ revertTime(mMinute);
			recordTime.setText(text);
			mPickerFrame.setVisibility(View.GONE);
			bSelectRecordTimeIsClicked = false;
			break;

			case R.id.mask:
			mMask.setVisibility(View.INVISIBLE);
			hideDMPane();
			break;

			// Each display-mode choice reloads the current folder; when sSDKModualType is 1 that
			// reload also fetches the group from the SDK again.
			case R.id.dm_all:
			Constant.sDisplayMode = Constant.DISPLAY_MODE_NORMAL;
			mMask.setVisibility(View.INVISIBLE);
			hideDMPane();
			getListCursor(mDeviceAdapter.getQueryHandler(), Constant.sCurrentFolder, false);
			break;

			case R.id.dm_only_online:
			Constant.sDisplayMode = Constant.DISPLAY_MODE_ONLY_ONLINE;
			mMask.setVisibility(View.INVISIBLE);
			hideDMPane();
			getListCursor(mDeviceAdapter.getQueryHandler(), Constant.sCurrentFolder, false);
			break;

			case R.id.dm_online_first:
			Constant.sDisplayMode = Constant.DISPLAY_MODE_ONLINE_FIRST;
			mMask.setVisibility(View.INVISIBLE);
			hideDMPane();
			getListCursor(mDeviceAdapter.getQueryHandler(), Constant.sCurrentFolder, false);
			break;

			case R.id.search_button:
			mMask.setVisibility(View.INVISIBLE);
			hideDMPane();
			// The first press only enters search mode: it empties the list, shows the edit field
			// and opens the keyboard. A later press with non-blank trimmed text starts the search,
			// and its result comes back as MSG_SEARCH_DONE.
			if (mIsSearchMode == false)
			{
				mDisplayModeButton.setVisibility(View.INVISIBLE);
				mIsSearchMode = true;
				mDeviceAdapter.changeCursor(null);
				mDeviceAdapter.setSearchStatus(true);
				mSearchEditText.setVisibility(View.VISIBLE);
				mSearchEditText.setFocusableInTouchMode(true);
				mSelectAll.setVisibility(View.INVISIBLE);
				InputMethodManager m = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInputFromWindow(mSearchEditText.getWindowToken(),0, 0); 
				mFolderLayout.setVisibility(View.GONE);
				mTitle.setVisibility(View.INVISIBLE);
				break;
			}
			String searchKey = mSearchEditText.getText().toString().trim();
			if(searchKey.length() != 0)
			{
				boolean result = mSearchDevice.createSearch(searchKey,100);
				if (result == true)
				{
					// The progress bar shows only when the helper reports that the search was
					// created.
					mSearchProgressBar.setVisibility(View.VISIBLE);
				}
				InputMethodManager m = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),0);  
			}

			break;

			// The mask and the pane are shown and hidden together, so tapping the mask also closes
			// the pane.
			case R.id.display_mode:
			if (mMask.getVisibility() == View.VISIBLE)
			{
				mMask.setVisibility(View.INVISIBLE);
				hideDMPane();
			}
			else
			{
				mMask.setVisibility(View.VISIBLE);
				showDMPane();
			}
			break;
			
			// Like onBackPressed, but the root is detected by comparing sCurrentFolder with the
			// root id rather than by the stack size. At the root it hands the back action to the
			// activity.
			case R.id.title_left_button:
			mMask.setVisibility(View.INVISIBLE);
			hideDMPane();
			if (mIsSearchMode)
			{
				exitSearchMode();
			}
			else
			{
				bSelectAllClicked = false;
				if (Constant.sCurrentFolder.equalsIgnoreCase(getRootId()) == true)
				{
					FragmentActivity mActivity = getActivity();
			    	if(mActivity !=null)
			    	{
			    		mActivity.onBackPressed();
			    	}
					revertChange();
				}
				else
				{
					String parentGroupId = getParentId(Constant.sCurrentFolder);
					mFolderContainer.removeViewAt(mFolderContainer.getChildCount() - 1);
					mFolderStack.remove(mFolderStack.size() - 1);
		        	getListCursor(mDeviceAdapter.getQueryHandler(), parentGroupId, false);
				}
			}
			break;
			
			default:
			break;
		}
	}
	
	/**
	 * Refreshes the selected mode button before sliding the pane in.
	 */
	private void showDMPane()
	{
		updateDMSelected();
		mDMPane.setVisibility(View.VISIBLE);
		mDMPane.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.top_in));
	}

	private void hideDMPane()
	{
		mDMPane.setVisibility(View.INVISIBLE);
	}

	/**
	 * Pads values below 10 with one leading zero: 7 gives "07" and 12 gives "12". Negative values
	 * are padded too, so -3 gives "0-3".
	 */
	public static String revertTime(int itime)
	{
		String sTime = Integer.toString(itime);
		if (itime < 10)
		{
			sTime = "0" + sTime;
		}
		return sTime;
	}
	
	/**
	 * Uses the last position of groupId in the stack, compared case-insensitively, and returns the
	 * entry before it. Position 0, an unknown id or an empty stack give the root. With stack [A,
	 * B, C], C gives B and A gives the root.
	 */
	private String getParentId(String groupId)
	{
		String rootId;
		if (mFolderStack.size() == 0)
		{
			rootId = getRootId();
		}
		else
		{
			int index = 0;
			int count = mFolderStack.size();
			for (int i = 0; i < count; i++)
			{
				if (groupId.equalsIgnoreCase(mFolderStack.get(i)))
			    {
					index = i;
			    }
			}
			if (index == 0)
			{
				rootId = getRootId();
			}
	    	else
	    	{
	    		rootId = mFolderStack.get(index - 1);
	    	}
		}
		return rootId;
	}

	private void onConfirm()
	{
		if (mTempSelectVSInfo.isEmpty() == true)
		{
			Toast toast = Toast.makeText(mContext, getString(R.string.no_device_is_selected), Toast.LENGTH_SHORT);
			toast.show();
		}
		else
		{
			mFolderStack.clear();
			mFolderContainer.removeAllViews();
			
			// Playback stops in the four preview containers before the slots are rewritten.
			for (int i = 0; i < 4; i++)
			{
				if (LivePreviewFragment.mContainers[i] != null)				
				{
					LivePreviewFragment.mContainers[i].stopRealPlay();
				}
			}
			
			//remove all video sources in Constant.sSelectedDevices.
			for (int i = 0; i < Constant.MAX_VIDEO_SOURCE; i++)
	        {
				Constant.sSelectedDevices[i].setVideoSrcInfoSDK(null); 
				Constant.sSelectedDevices[i].playId = -1;
	        }
			
	        int num = mTempSelectVSInfo.size();
			// The page count is the number of sources divided by 4, rounded up, with a minimum of
			// 1. For example, 3 gives 1, 8 gives 2 and 9 gives 3.
			if (num < 4)
			{
				LivePreviewFragment.mCurrentIndicatorNum = 1;
			}
			else 
			{
				if (num%4 == 0)
				{
					LivePreviewFragment.mCurrentIndicatorNum = num / 4;
				}
				else
				{
					LivePreviewFragment.mCurrentIndicatorNum = num / 4 + 1;
				}
			}
			
			// Pending sources fill the slots from 0 in list order.
			for (int i = 0; i < num; i++)
			{
				Constant.sSelectedDevices[i].setDBPostion(mTempSelectVSInfo.get(i).getDBPostion());
				Constant.sSelectedDevices[i].setVideoSrcInfoSDK(mTempSelectVSInfo.get(i).getVideoSrcInfoSDK());
				Constant.sSelectedDevices[i].deviceId = mTempSelectVSInfo.get(i).deviceId;
				Constant.sSelectedDevices[i].mChannel = mTempSelectVSInfo.get(i).mChannel;
				Constant.sSelectedDevices[i].mIndex = mTempSelectVSInfo.get(i).mIndex;
				Constant.sSelectedDevices[i].mDisplayName = mTempSelectVSInfo.get(i).mDisplayName;
				Constant.sSelectedDevices[i].resolution = Constant.resolution_all;
			}
			if(num > 0)
			{
				// In record review without a picked time, the activity is first asked for the
				// system time. The flag is then cleared so the next confirm checks again.
				if ((Constant.sRecordReviewOn == true) && (bTimePickDoneIsClicked == false))
				{
					mActivityHandler.sendEmptyMessage(Constant.MSG_UI_GET_SYSTEM_TIME_HMS);
				}
				bTimePickDoneIsClicked = false;
				Constant.sDateObject.setYear(mYear);
				Constant.sDateObject.setMonth(mMonth);
				Constant.sDateObject.setDay(mDay);
	
				Constant.sDateObject.setHour(mHour);
				Constant.sDateObject.setMinute(mMinute);
				Constant.sDateObject.setSecond(mSecond);

				mActivityHandler.sendEmptyMessage(Constant.MSG_UI_DEVICE_LIST_OK);
			}
			else
			{
				Toast toast = Toast.makeText(mContext, getString(R.string.no_device_is_selected), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Stops the walk in getGroupList and marks the top of navigation; it starts empty, so
	 * setRootId must run before browsing.
	 */
	public String getRootId() {
		return mRootId;
	}

	public void setRootId(String mRootId) {
		this.mRootId = mRootId;
	}
}
