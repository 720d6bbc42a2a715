/*
 * Runs a device search through the SDK's streaming call, which returns one record per call, and
 * writes each record to the search table of the device content provider. createSearch ends any
 * earlier search and starts the SDK search. startGetResult starts a worker that reads records
 * until the SDK returns false or endSearch clears mSearching. Device ids are gathered in
 * mSubsDevices in batches of 20, and each full batch is subscribed for online status and followed
 * by a delayed-refresh message; endAddRestul subscribes the remainder when the stream ends.
 */
package com.dallalix.platform2mc.utils;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.struct.DeviceID;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.SearchDvcRspInfo;
import com.dallalix.platform2mc.struct.SubsDevices;
import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;
import com.dallalix.platform2mc.ui.DeviceListFragment;

import java.io.IOException;
import java.util.ArrayList;

public class SearchDeviceFcgi extends ASearchDevice {
	private Thread mSearchThread;
	private volatile boolean mSearching = false;
	/**
	 * Reused subscription buffer; slots 0 to mSubCount-1 hold the device ids collected since the
	 * last subscription call.
	 */
	private SubsDevices mSubsDevices = new SubsDevices();
	private int mSubCount = 0;

	public SearchDeviceFcgi(ContextWrapper context, Handler resHandler, ArrayList<VideoSourceInfoStatus> tempVSList) {
		super(context, resHandler, tempVSList);
	}

	@Override
	public boolean createSearch(String key, int limit) {
		boolean ret = false;
		LogEx.d(1, TAG, "createSearch, " + "key=" + key);
		endSearch(); // stop last search
		int[] errorCode = { 0 };
		// A false result is shown as the earlier search not yet being finished, and the method
		// returns false.
		boolean bOK = Constant.mCuSdk.SearchDvc(key, limit, errorCode);
		if (!bOK) {
			Toast.makeText(mContext, mContext.getString(R.string.last_search_not_finish), Toast.LENGTH_SHORT).show();
		} else {
			ret = true;
		}
		return ret;
	}

	private Runnable mGetResultRunable = new Runnable() {
		public void run() {
			boolean result = true;
			int[] errorCode = { 0 };
			// The same record object is passed to every call and handled by addResultToDB before
			// the next one.
			SearchDvcRspInfo sdri = new SearchDvcRspInfo();
			while (result && mSearching) {
				result = Constant.mCuSdk.GetSearchDvcRspInfo(sdri, errorCode);
				if (result) {
					addResultToDB(sdri);
				} else {
					// Runs only when the stream ends, not when endSearch stops the loop, so the
					// last partial batch is flushed only here; endSearch drops it instead.
					endAddRestul();
				}
			}
		}
	};

	@Override
	public void startGetResult(int taskid) {
		LogEx.d(1, TAG, "startGetResult");
		// taskid is not used; each call starts a new worker.
		mSearching = true;
		mSearchThread = new Thread(mGetResultRunable);
		mSearchThread.setPriority(Thread.MAX_PRIORITY);
		mSearchThread.setName("SearchDeviceFcgiThread");
		mSearchThread.start();
	}

	@Override
	public void endSearch() {
		LogEx.d(1, TAG, "endSearch");
		mSearching = false;
		// Waits in 10 ms steps for the worker to exit, so it no longer touches mSubCount or
		// inserts rows when the counter is reset and the table cleared.
		while ((mSearchThread != null) && mSearchThread.isAlive()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		// A batch cut short is dropped with the results it belongs to.
		mSubCount = 0;
		DeviceDatabaseHelper.clearSearchData(mContext);
	}

	/**
	 * Does nothing for any task id; endSearch is what stops this search.
	 */
	@Override
	public void destorySearch(int taskid) {
	}

	private void addResultToDB(SearchDvcRspInfo sdri) {
		int[] errorCode = { 0 };
		byte[] srd = null;
		try {
			srd = Constant.getBytesFromObject(sdri);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (srd != null) {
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
				// Each device record takes the next slot: the 20th device fills slot 19 and raises
				// the count to 20, which subscribes all 20 and resets the count to 0, so the next
				// device reuses slot 0.
				mSubsDevices.vctDevID[mSubCount] = new DeviceID();
				mSubsDevices.vctDevID[mSubCount].szID = di.deviceID;
				mSubCount++;
				if (mSubCount == 20) {
					mSubsDevices.bySubsDevNum = 20;
					mSubCount = 0;
					Constant.mCuSdk.SetSubscriptDeviceStatus(mSubsDevices, Constant.SUBSCRIPT_CHN_ONLINE, errorCode);
					Message msg = mResHandler.obtainMessage(DeviceListFragment.MSG_DELAY_REFRESH);
					msg.sendToTarget();
				}
				for (int i = 0; i < di.nDevSrcNum; i++) {
					if (di.aDevSrcChn[i].bFitCondition == 1) {
						String name = "";
						boolean selected = findPosInTempList(di.deviceID, i);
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
						values.put("vstype", Integer.toString(di.nDevCap));
						mContext.getContentResolver().insert(DeviceDatabaseHelper.DeviceSearchColumns.CONTENT_URI, values);
					}
				}
			}
		}
	}
	private void endAddRestul() {
		int[] errorCode = { 0 };
		// Subscribes the ids left after the last full batch; for example, 45 devices leave 5, so
		// bySubsDevNum is 5, and the call is made even when the count is 0.
		mSubsDevices.bySubsDevNum = (byte)mSubCount;
		mSubCount = 0;
		Constant.mCuSdk.SetSubscriptDeviceStatus(mSubsDevices, Constant.SUBSCRIPT_CHN_ONLINE, errorCode);
		Message msg = mResHandler.obtainMessage(DeviceListFragment.MSG_DELAY_REFRESH);
		msg.sendToTarget();
	}
}
