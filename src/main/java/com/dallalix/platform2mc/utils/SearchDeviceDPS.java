/*
 * Runs a keyword search for video sources through the SDK's task-based search and copies the hits
 * into the search table of the device content provider. createSearch ends any earlier search and
 * opens a new task, whose id is kept in mTaskId. startGetResult then starts a worker thread that
 * pages through results by index until the SDK marks the last page. Each hit becomes a
 * SearchDvcRspInfo and is inserted as one group row, or as one row per matching channel. After
 * each page the result handler gets a delayed-refresh message, and endSearch stops the worker,
 * destroys the task and clears the table.
 */
package com.dallalix.platform2mc.utils;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.os.Handler;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.struct.DeviceGroupInfo;
import com.dallalix.platform2mc.struct.DeviceGroupPathItem;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.SearchDvcRspInfo;
import com.dallalix.platform2mc.struct.SearchResultItem;
import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;
import com.dallalix.platform2mc.struct.VideoSrcInfoSDK;
import com.dallalix.platform2mc.ui.DeviceListFragment;

import java.io.IOException;
import java.util.ArrayList;

public class SearchDeviceDPS extends ASearchDevice {
	private static final int SEARCH_TIMEOUT_MS = 5000;
	private Thread mSearchThread;
	private volatile boolean mSearching = false;
	/**
	 * Id of the current search task, or -1 after a failed create or a successful destroy;
	 * startGetResult and destorySearch compare incoming ids against it.
	 */
	private int mTaskId = 0;

	public SearchDeviceDPS(ContextWrapper context, Handler resHandler, ArrayList<VideoSourceInfoStatus> tempVSList) {
		super(context, resHandler, tempVSList);
	}

	@Override
	public boolean createSearch(String key, int limit) {
		boolean ret = true;
		String visionId = Constant.GetVisionInfo(mContext).getTreeID();
		String query = "key=" + key + " tree=" + visionId + " type=videosrc";
		LogEx.d(1, TAG, "CreateSearchTask, query: " + query);
		// Must run before a new task is created: it waits for the old worker, destroys the old
		// task and clears the previous hits from the table.
		endSearch(); // stop last search
		int[] errorCode = { 0 };
		mTaskId = Constant.mCuSdk.CreateSearchTask(query, limit, SEARCH_TIMEOUT_MS, true, errorCode);
		// Either a -1 id or a nonzero error code counts as failure; the toast shows the code,
		// except that 0x6B71 shows the server-busy text instead.
		if (mTaskId == -1 || errorCode[0] != 0) {
			LogEx.d(1, TAG, "CreateSearchTask error: " + errorCode[0]);
			String msg = String.format(mContext.getString(R.string.search_error), errorCode[0]);
			if (errorCode[0] == 0x6B71) {
				msg = mContext.getString(R.string.server_busy);
			}
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			ret = false;
		}
		return ret;
	}

	private Runnable mGetResultRunable = new Runnable() {
		public void run() {
			int[] errorCode = { 0 };
			int beginIndex = 0;
			int number = 20;
			int[] totalNum = { 0 };
			int[] finished = { 0 };
			// Stops on the first SDK error, when endSearch clears mSearching, or once finished is
			// 1; with full pages of 20 the requests start at 0, 20, 40, since beginIndex grows by
			// the count actually returned.
			while (errorCode[0] == 0 && mSearching && finished[0] != 1) {
				SearchResultItem[] infoList = Constant.mCuSdk.GetSearchResult(mTaskId, beginIndex, number, totalNum, finished, errorCode);
				LogEx.d(1, TAG, "GetSearchResult, taskid:" + mTaskId + ", beginIndex: " + beginIndex + ", totalNum: " + totalNum[0] + ", lastPage: " + finished[0]);
				if (infoList != null) {
					beginIndex = beginIndex + infoList.length;
					for (SearchResultItem sri : infoList) {
						addResultToDB(sri);
					}
					mResHandler.sendEmptyMessage(DeviceListFragment.MSG_DELAY_REFRESH);
				}
			}
		}
	};

	@Override
	public void startGetResult(int taskid) {
		LogEx.d(1, TAG, "startGetResult");
		// Only the current task's id starts a worker; any other id is passed to DestroyRecordTask
		// instead.
		if (taskid == mTaskId) {
			mSearching = true;
			mSearchThread = new Thread(mGetResultRunable);
			mSearchThread.setPriority(Thread.MAX_PRIORITY);
			mSearchThread.setName("SearchDeviceDPSThread");
			mSearchThread.start();
		} else {
			Constant.mCuSdk.DestroyRecordTask(taskid);
		}
	}

	@Override
	public void endSearch() {
		LogEx.d(1, TAG, "endSearch");
		mSearching = false;
		// Polls every 10 ms until the worker sees mSearching false and exits, so it no longer
		// reads results or inserts rows once the task is destroyed and the table cleared.
		while ((mSearchThread != null) && mSearchThread.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		if (mTaskId != -1) {
			// mTaskId is reset only when destruction succeeds, so a failed destroy is tried again
			// on the next endSearch.
			if (Constant.mCuSdk.DestroyRecordTask(mTaskId) == true) {
				mTaskId = -1;
			}
		}
		DeviceDatabaseHelper.clearSearchData(mContext);

	}

	@Override
	public void destorySearch(int taskid) {
		if (taskid == mTaskId) {
			endSearch();
		} else {
			Constant.mCuSdk.DestroyRecordTask(taskid);
		}
	}

	private void addResultToDB(SearchResultItem srcItem) {
		SearchDvcRspInfo sdri = SearchResultItem2SearchDvcRspInfo(srcItem);
		byte[] srd = null;
		try {
			srd = Constant.getBytesFromObject(sdri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (srd != null) {
			// Type 1 stores one group row; type 2 stores one row per channel whose bFitCondition
			// is 1, and every row carries the whole serialized record in body.
			if (sdri.m_DvcInfoType == 1) {
				LogEx.d(2, TAG, "GetSearchDvcRspInfo():, DvcInfoType =  Group, ParentID = " + sdri.m_ParentID + ", DevDirectory = " + sdri.m_DevDirectory + ", DeviceGroupInfo = " + sdri.m_GroupInfo.szGroupName);
				ContentValues values = new ContentValues();
				String name = sdri.m_GroupInfo.szGroupName;
				values.put("name", name);
				values.put("parent", sdri.m_ParentID);
				values.put("groupid", sdri.m_GroupInfo.groupID);
				values.put("directory", sdri.m_DevDirectory);
				values.put("body", srd);
				values.put("enable", 1);
				values.put("type", (short) sdri.m_DvcInfoType);
				mContext.getContentResolver().insert(DeviceDatabaseHelper.DeviceSearchColumns.CONTENT_URI, values);
			} else if (sdri.m_DvcInfoType == 2) {
				LogEx.d(2, TAG, "GetSearchDvcRspInfo(): DvcInfoType =  Device, ParentID = " + sdri.m_ParentID + ", DevDirectory = " + sdri.m_DevDirectory + ", DeviceInfo = " + sdri.m_DevInfo.szDevSrcAlias);
				DeviceInfo di = sdri.m_DevInfo;
				for (int i = 0; i < di.nDevSrcNum; i++) {
					if (di.aDevSrcChn[i].bFitCondition == 1) {
						String name = "";
						boolean selected = findPosInTempList(di.deviceID, di.aDevSrcChn[i].nSn);
						ContentValues values = new ContentValues();
						values.put("name", name);
						values.put("parent", sdri.m_ParentID);
						values.put("selected", selected);
						values.put("directory", sdri.m_DevDirectory);
						values.put("deviceid", Constant.EncodeString(sdri.m_DevInfo.deviceID));
						values.put("body", srd);
						values.put("enable", 1);
						values.put("type", (short) sdri.m_DvcInfoType);
						values.put("channel", di.aDevSrcChn[i].nSn);
						values.put("index_of_device", i);
						values.put("status", srcItem.online);
						values.put("vstype", Integer.toString(di.nDevCap));
						mContext.getContentResolver().insert(DeviceDatabaseHelper.DeviceSearchColumns.CONTENT_URI, values);
					}
				}
			}
		}
	}

	private SearchDvcRspInfo SearchResultItem2SearchDvcRspInfo(SearchResultItem srcItem) {
		SearchDvcRspInfo sdri = new SearchDvcRspInfo();
		sdri.m_DevDirectory = "/";
		// Index 0 of the group path is skipped: for a path root, A, B the directory becomes
		// "/A/B/" and the parent is B's group id, while a one-item path leaves "/" and the default
		// parent.
		for (int i = 1; i < srcItem.devGroupPath.length; i++) {
			DeviceGroupPathItem tItem = srcItem.devGroupPath[i];
			sdri.m_DevDirectory += tItem.name + "/";
			sdri.m_ParentID = tItem.groupId;
		}
		// group
		if (srcItem.type == 1) {
			sdri.m_DvcInfoType = 1;
			DeviceGroupInfo dgi = new DeviceGroupInfo();
			dgi.szGroupName = srcItem.szDevSrcAlias;
			dgi.groupID = srcItem.deviceId;
			dgi.parentID = sdri.m_ParentID;
			sdri.m_GroupInfo = dgi;
		} else if (srcItem.type == 2) {
			// device

		} else if (srcItem.type == 3) {
			// A video source becomes a device record with exactly one channel built from the hit's
			// vsId, so addResultToDB writes one row for it; type 2 and unknown types leave the
			// type and info unset.
			sdri.m_DvcInfoType = 2;
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.deviceID = srcItem.deviceId;
			deviceInfo.nSn = srcItem.vsId;
			deviceInfo.szDevSrcAlias = srcItem.szDevSrcAlias;
			deviceInfo.nDevCap = srcItem.nDevCap;
			deviceInfo.nDevType = srcItem.nDevType;
			deviceInfo.domainID = srcItem.domainId;
			deviceInfo.szManufacturer = srcItem.szManufacturer;
			deviceInfo.nDevSrcNum = 1;
			VideoSrcInfoSDK vsis = new VideoSrcInfoSDK();
			vsis.bFitCondition = 1;
			vsis.nSn = srcItem.vsId;
			vsis.nVSType = srcItem.nDevType;
			vsis.szSrcName = srcItem.szDevSrcAlias;
			deviceInfo.aDevSrcChn = new VideoSrcInfoSDK[1];
			deviceInfo.aDevSrcChn[0] = vsis;
			sdri.m_DevInfo = deviceInfo;
		} else {
			LogEx.d(1, TAG, "Unknown SearchResultItem type == " + srcItem.type);
		}
		return sdri;
	}
}
