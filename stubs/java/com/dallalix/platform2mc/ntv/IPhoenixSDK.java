// Stand-in for the Java face of the vendor's native platform SDK and the platform server behind it:
// answers from the data file named by the system property platform.data (default stubs/platform.json);
// its callbacks are posted to the main looper, standing for the SDK's callback thread.
package com.dallalix.platform2mc.ntv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dallalix.platform2mc.struct.AppVersionUrl;
import com.dallalix.platform2mc.struct.DevChn;
import com.dallalix.platform2mc.struct.DevSrcSta;
import com.dallalix.platform2mc.struct.DeviceGroupInfo;
import com.dallalix.platform2mc.struct.DeviceGroupPathItem;
import com.dallalix.platform2mc.struct.DeviceID;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.DeviceStatus;
import com.dallalix.platform2mc.struct.DeviceTree;
import com.dallalix.platform2mc.struct.EventInfo;
import com.dallalix.platform2mc.struct.GroupID;
import com.dallalix.platform2mc.struct.PointMoveCmd;
import com.dallalix.platform2mc.struct.PtzCmd;
import com.dallalix.platform2mc.struct.RecPlyCtlInfo;
import com.dallalix.platform2mc.struct.SearchDvcRspInfo;
import com.dallalix.platform2mc.struct.SearchResultItem;
import com.dallalix.platform2mc.struct.StreamParam;
import com.dallalix.platform2mc.struct.StreamUrlInfo;
import com.dallalix.platform2mc.struct.StreamUrlList;
import com.dallalix.platform2mc.struct.SubsDevices;
import com.dallalix.platform2mc.struct.TPeriod;
import com.dallalix.platform2mc.struct.TRecordInfo;
import com.dallalix.platform2mc.struct.VideoSrcInfoSDK;
import com.dallalix.platform2mc.utils.LogEx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.GLSurfaceViewRender;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IPhoenixSDK {
	private static final String TAG = "[IPhoenix][IPhoenixSDK]";
	private static final int ERR_SERVER = 10001, ERR_USER = 10002, ERR_SESSION = 10003, ERR_NOT_FOUND = 10004,
			ERR_OFFLINE = 10005, ERR_STREAM = 10006;
	private static final byte[] MP4_HEADER = "\0\0\0\u0014ftypisom\0\0\u0002\0isom".getBytes(StandardCharsets.ISO_8859_1);

	// Events {m_emWork, m_dwWorkID, m_dwErrorCode, m_dwReserve1} and status notifications {device id, online}
	// whose callbacks have run, read by JSetMsgEventCB and JSetMsg.
	private static final ConcurrentLinkedQueue<int[]> sEvents = new ConcurrentLinkedQueue<int[]>();
	private static final ConcurrentLinkedQueue<Object[]> sStatus = new ConcurrentLinkedQueue<Object[]>();

	private static class Src {
		JSONObject dev, ch;
		int chn, time;
		boolean rec;
		String file;
		ArrayList<int[]> periods;
	}

	private JSONObject mData;
	private final HashMap<String, String> mUsers = new HashMap<String, String>();
	private String mUser;
	private JSONObject mTree;
	private int mNextId = 1;
	private final HashMap<Integer, ArrayList<Object>> mLists = new HashMap<Integer, ArrayList<Object>>();
	private final HashMap<Integer, Src> mRecTasks = new HashMap<Integer, Src>();
	private final HashMap<Integer, Src> mPlays = new HashMap<Integer, Src>();
	private final HashSet<String> mSubscribed = new HashSet<String>();
	private final ArrayList<SearchDvcRspInfo> mDvcResults = new ArrayList<SearchDvcRspInfo>();

	public IPhoenixSDK() {
		InitV2(null);
	}

	/** Reads the platform data afresh and drops any session. */
	public synchronized void InitV2(Context context) {
		try {
			mData = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("platform.data", "stubs/platform.json"))), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		JSONObject users = mData.optJSONObject("users");
		mUsers.clear();
		for (Iterator<String> it = users.keys(); it.hasNext();) {
			String user = it.next();
			mUsers.put(user, users.optString(user));
		}
		Logout();
	}

	public void SetHighDefinitionValue(int value) {}
	public void SetScreenShowLog(int show) {}
	public void SetSaveLogFile(int save, String path) {}
	public void SetMainCtx() {}
	public void SetFeatureCode(String code) {}
	public void ModualSelect(int type, int a, int b) {}
	public void SetDecodeMode(int mode) {}
	public void SetAudioEnable(int playId) {}
	public void SetAudioDisable(int playId) {}

	public synchronized int PlatTypeDetect(String server, int[] errorCode) {
		if (!mData.optString("server").equals(server)) {
			errorCode[0] = ERR_SERVER;
			return 0;
		}
		return mData.optInt("platformType");
	}

	public synchronized boolean LogIn(String user, String pwd, String server, String type, int[] errorCode) {
		errorCode[0] = !mData.optString("server").equals(server) ? ERR_SERVER : !pwd.equals(mUsers.get(user)) ? ERR_USER : 0;
		LogEx.d(1, TAG, "LogIn " + user + "@" + server + ": " + errorCode[0]);
		if (errorCode[0] != 0) {
			return false;
		}
		mUser = user;
		return true;
	}

	public synchronized void Logout() {
		mUser = null;
		mTree = tree("");
		mLists.clear();
		mRecTasks.clear();
		mPlays.clear();
		mSubscribed.clear();
		mDvcResults.clear();
	}

	public synchronized boolean ModifyPassword(String oldPassword, String newPassword, int[] errorCode) {
		if (fail(errorCode, this)) {
			return false;
		}
		if (!mUsers.get(mUser).equals(oldPassword)) {
			errorCode[0] = ERR_USER;
			return false;
		}
		mUsers.put(mUser, newPassword);
		return true;
	}

	public synchronized void GetAppVersion(AppVersionUrl url) {
		JSONObject v = mData.optJSONObject("version");
		url.m_appVersion = mUser == null ? "" : v.optString("code");
		url.m_appUpdateUrl = mUser == null ? "" : v.optString("url");
	}

	public synchronized DeviceTree[] GetMultiViewDeviceTreeList(int[] errorCode) {
		if (fail(errorCode, this)) {
			return null;
		}
		ArrayList<DeviceTree> list = new ArrayList<DeviceTree>();
		JSONArray trees = arr(mData, "trees");
		for (int i = 0; i < trees.length(); i++) {
			JSONObject t = trees.optJSONObject(i);
			if (t.optString("id").length() > 0) {
				DeviceTree tree = new DeviceTree();
				tree.setTreeID(t.optString("id"));
				tree.setTreeName(t.optString("name"));
				tree.setTreeVersion(t.optString("version"));
				tree.setRootId(t.optString("root"));
				list.add(tree);
			}
		}
		return list.toArray(new DeviceTree[0]);
	}

	public synchronized void SelectDeviceTreeID(String treeId, int[] errorCode) {
		JSONObject t = tree(treeId);
		if (!fail(errorCode, t)) {
			mTree = t;
		}
	}

	/** Pages the child groups of a group ("" is the chosen tree's root). */
	public synchronized int GetGroupByGroup(GroupID groupId, int[] errorCode) {
		String id = parentKey(groupId, errorCode);
		if (id == null) {
			return 0;
		}
		ArrayList<Object> list = new ArrayList<Object>();
		JSONArray groups = arr(mData, "groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.optJSONObject(i);
			if (g.has("parent") && g.optString("parent").equals(id)) {
				list.add(g);
			}
		}
		return newList(list);
	}

	public synchronized boolean GetGroupNext(int reqId, DeviceGroupInfo info, int[] errorCode) {
		JSONObject g = (JSONObject) next(reqId, errorCode);
		if (g != null) {
			fillGroup(g, info);
		}
		return g != null;
	}

	public synchronized int GetDeviceByGroup(GroupID groupId, int[] errorCode) {
		String id = parentKey(groupId, errorCode);
		if (id == null) {
			return 0;
		}
		ArrayList<Object> list = new ArrayList<Object>();
		JSONArray devices = arr(mData, "devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONArray groups = arr(devices.optJSONObject(i), "groups");
			for (int j = 0; j < groups.length(); j++) {
				if (groups.optString(j).equals(id)) {
					list.add(devices.optJSONObject(i));
					break;
				}
			}
		}
		return newList(list);
	}

	public synchronized boolean GetDeviceNext(int reqId, DeviceInfo info, int[] errorCode) {
		JSONObject d = (JSONObject) next(reqId, errorCode);
		if (d != null) {
			fillDevice(d, info);
		}
		return d != null;
	}

	public synchronized boolean GetGroupInfo(GroupID groupId, DeviceGroupInfo info) {
		JSONObject g = mUser == null ? null : group(groupId.szID);
		if (g != null) {
			fillGroup(g, info);
		}
		return g != null;
	}

	/** Each subscribed device gets a status notification now and whenever simulate changes it. */
	public synchronized boolean SetSubscriptDeviceStatus(SubsDevices devices, int type, int[] errorCode) {
		if (fail(errorCode, this)) {
			return false;
		}
		for (int i = 0; i < devices.bySubsDevNum; i++) {
			mSubscribed.add(devices.vctDevID[i].szID);
			status(devices.vctDevID[i].szID);
		}
		return true;
	}

	public synchronized void GetDevSrcStatus(DevChn devChn, DevSrcSta sta, int[] errorCode) {
		Src s = find(devChn, errorCode);
		sta.bSrcEnable = s != null;
		sta.bSrcOnline = s != null && s.ch.optBoolean("online");
	}

	/** query is "key=K tree=T type=videosrc": one video-source item per channel whose name or device alias holds K. */
	public synchronized int CreateSearchTask(String query, int limit, int timeout, boolean flag, int[] errorCode) {
		int k = query.indexOf(" tree="), t = query.indexOf(" type=");
		JSONObject tree = tree(query.substring(k + 6, t < 0 ? query.length() : t));
		if (fail(errorCode, tree)) {
			return -1;
		}
		ArrayList<Object> list = new ArrayList<Object>();
		for (Object[] m : match(query.substring(4, k), tree, limit)) {
			JSONObject d = (JSONObject) m[0], ch = arr(d, "channels").optJSONObject((Integer) m[1]);
			ArrayList<JSONObject> path = (ArrayList<JSONObject>) m[2];
			SearchResultItem r = new SearchResultItem();
			r.type = 3;
			r.deviceId = d.optString("id");
			r.domainId = d.optString("domain");
			r.szDevSrcAlias = ch.optString("name");
			r.szManufacturer = d.optString("maker");
			r.vsId = (Integer) m[1];
			r.nDevCap = d.optInt("cap");
			r.online = ch.optBoolean("online");
			r.devGroupPath = new DeviceGroupPathItem[path.size() + 1];
			r.devGroupPath[0] = new DeviceGroupPathItem();
			r.devGroupPath[0].name = tree.optString("name");
			r.devGroupPath[0].groupId = tree.optString("root");
			for (int i = 0; i < path.size(); i++) {
				r.devGroupPath[i + 1] = new DeviceGroupPathItem();
				r.devGroupPath[i + 1].name = path.get(i).optString("name");
				r.devGroupPath[i + 1].groupId = path.get(i).optString("id");
			}
			list.add(r);
		}
		int id = newList(list);
		event(23, id, 0, 1);
		return id;
	}

	public synchronized SearchResultItem[] GetSearchResult(int taskId, int begin, int number, int[] total, int[] finished, int[] errorCode) {
		ArrayList<Object> list = mLists.get(taskId);
		if (fail(errorCode, list)) {
			return null;
		}
		int end = Math.min(list.size(), begin + number);
		total[0] = list.size();
		finished[0] = end == list.size() ? 1 : 0;
		return list.subList(Math.min(begin, end), end).toArray(new SearchResultItem[0]);
	}

	public synchronized boolean SearchDvc(String key, int limit, int[] errorCode) {
		if (fail(errorCode, this)) {
			return false;
		}
		mDvcResults.clear();
		for (Object[] m : match(key, mTree, limit)) {
			SearchDvcRspInfo r = new SearchDvcRspInfo();
			r.m_DvcInfoType = 2;
			r.m_DevInfo = new DeviceInfo();
			fillDevice((JSONObject) m[0], r.m_DevInfo);
			r.m_DevInfo.aDevSrcChn[(Integer) m[1]].bFitCondition = 1;
			r.m_DevDirectory = "/";
			r.m_ParentID = mTree.optString("root");
			for (JSONObject g : (ArrayList<JSONObject>) m[2]) {
				r.m_DevDirectory += g.optString("name") + "/";
				r.m_ParentID = g.optString("id");
			}
			mDvcResults.add(r);
		}
		event(23, 0, 0, 1);
		return true;
	}

	public synchronized boolean GetSearchDvcRspInfo(SearchDvcRspInfo info, int[] errorCode) {
		if (mDvcResults.isEmpty()) {
			return false;
		}
		SearchDvcRspInfo r = mDvcResults.remove(0);
		info.m_DvcInfoType = r.m_DvcInfoType;
		info.m_DevInfo = r.m_DevInfo;
		info.m_ParentID = r.m_ParentID;
		info.m_DevDirectory = r.m_DevDirectory;
		return true;
	}

	/** Ends a search or record task. */
	public synchronized boolean DestroyRecordTask(int taskId) {
		return mLists.remove(taskId) != null | mRecTasks.remove(taskId) != null;
	}

	/** Offers the channel's streams to StreamUrlCallBackFunc; when it picks none the play fails with event 5; a stream with "keyFrame": false never sends its key frame. */
	public synchronized int StartRealPlay(DevChn devChn, StreamParam param, GLSurfaceViewRender view, int[] errorCode) {
		Src s = find(devChn, errorCode);
		if (s == null || !s.ch.optBoolean("online")) {
			errorCode[0] = s == null ? errorCode[0] : ERR_OFFLINE;
			return -1;
		}
		JSONArray streams = arr(s.ch, "streams");
		StreamUrlList list = new StreamUrlList();
		list.m_StreamUrl = new StreamUrlInfo[streams.length()];
		list.m_byUrlNum = (byte) streams.length();
		for (int i = 0; i < streams.length(); i++) {
			JSONObject st = streams.optJSONObject(i);
			list.m_StreamUrl[i] = new StreamUrlInfo();
			list.m_StreamUrl[i].m_dwWidth = st.optInt("width");
			list.m_StreamUrl[i].m_dwHeight = st.optInt("height");
			list.m_StreamUrl[i].m_manuFactory = st.optString("maker");
			list.m_StreamUrl[i].m_szDesc = st.optString("desc");
		}
		int index = IPhoenixSDKEx.StreamUrlCallBackFunc(list);
		int id = mNextId++;
		LogEx.d(1, TAG, "StartRealPlay " + devChn.deviceID + ":" + devChn.nSrc + " stream " + index + " play " + id);
		if (index >= streams.length()) {
			event(5, id, ERR_STREAM, 0);
		} else {
			mPlays.put(id, s);
			if (streams.optJSONObject(index).optBoolean("keyFrame", true)) {
				event(6, id, 0, 0);
			}
		}
		return id;
	}

	public synchronized void StopRealPlay(int playId, int[] errorCode) {
		if (mPlays.remove(playId) == null) {
			errorCode[0] = ERR_NOT_FOUND;
		}
	}

	public synchronized void StopRecordplay(int playId, int[] errorCode) {
		StopRealPlay(playId, errorCode);
	}

	public synchronized boolean SaveSnapshot(int playId, String path, int type) {
		Src s = mPlays.get(playId);
		if (s == null) {
			return false;
		}
		Bitmap bmp = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF000000 | (s.dev.optString("id") + s.chn).hashCode());
		int error = 0;
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			error = ERR_NOT_FOUND;
		}
		// The request is taken; whether the file was written comes with the snapshot event.
		event(11, playId, error, 0);
		return true;
	}

	public synchronized boolean StartLocalRecord(int playId, String path, int type) {
		Src s = mPlays.get(playId);
		if (s == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(MP4_HEADER);
		} catch (IOException e) {
			return false;
		}
		s.file = path;
		return true;
	}

	public synchronized boolean StopLocalRecord(int playId) {
		Src s = mPlays.get(playId);
		if (s == null || s.file == null) {
			return false;
		}
		s.file = null;
		return true;
	}

	public synchronized boolean SetPtzControl(DevChn devChn, PtzCmd cmd, int[] errorCode) {
		LogEx.d(1, TAG, "SetPtzControl " + devChn.deviceID + ":" + devChn.nSrc + " cmd " + cmd.m_emPtzCmd + " range " + cmd.m_wPtzRange);
		return playing(devChn, errorCode);
	}

	public synchronized boolean SetPointMoveControl(DevChn devChn, PointMoveCmd cmd, int[] errorCode) {
		LogEx.d(1, TAG, "SetPointMoveControl " + devChn.deviceID + ":" + devChn.nSrc + " at " + cmd.m_wPosX + "," + cmd.m_wPosY);
		return playing(devChn, errorCode);
	}

	public synchronized int CreateRecordTask(DevChn devChn, int[] errorCode) {
		Src s = find(devChn, errorCode);
		if (s == null) {
			return -1;
		}
		mRecTasks.put(mNextId, s);
		return mNextId++;
	}

	/** Keeps the periods of the task's channel and record type that overlap period; event 12 tells the outcome. */
	public synchronized boolean PreLoadRecord(int taskId, TPeriod period, int type, int[] errorCode) {
		Src s = mRecTasks.get(taskId);
		if (fail(errorCode, s)) {
			return false;
		}
		s.periods = new ArrayList<int[]>();
		JSONArray recs = arr(s.ch.optJSONObject("records"), String.valueOf(type));
		for (int i = 0; i < recs.length(); i++) {
			JSONArray p = recs.optJSONArray(i);
			if (p.optInt(1) > period.m_dwStartTime && p.optInt(0) < period.m_dwEndTime) {
				s.periods.add(new int[] { p.optInt(0), p.optInt(1) });
			}
		}
		s.periods.sort((a, b) -> a[0] - b[0]);
		// Device-stored records (type 2) need the channel online.
		event(12, taskId, type == 2 && !s.ch.optBoolean("online") ? ERR_OFFLINE : 0, 0);
		return true;
	}

	/** Fills the first loaded period ending after startTime. */
	public synchronized boolean GetRecordNext(int taskId, int startTime, TRecordInfo info, int[] errorCode) {
		Src s = mRecTasks.get(taskId);
		if (fail(errorCode, s == null ? null : s.periods)) {
			return false;
		}
		for (int[] p : s.periods) {
			if (p[1] > startTime) {
				info.m_RecPeriod.m_dwStartTime = p[0];
				info.m_RecPeriod.m_dwEndTime = p[1];
				return true;
			}
		}
		return false;
	}

	public synchronized int StartRecordplay(int taskId, int time, int type, GLSurfaceViewRender view, int[] errorCode) {
		Src task = mRecTasks.get(taskId);
		if (fail(errorCode, task)) {
			return -1;
		}
		Src s = new Src();
		s.dev = task.dev;
		s.ch = task.ch;
		s.chn = task.chn;
		s.rec = true;
		s.time = time;
		int id = mNextId++;
		mPlays.put(id, s);
		event(6, id, 0, 0);
		event(13, id, 0, time);
		return id;
	}

	/** Control type 0 resumes, 1 pauses, 2 seeks to m_dwRange; resume and seek report the play time (event 13). */
	public synchronized boolean RecordPlayCtrl(RecPlyCtlInfo info, int[] errorCode) {
		Src s = mPlays.get(info.m_dwPlayId);
		LogEx.d(1, TAG, "RecordPlayCtrl play " + info.m_dwPlayId + " type " + info.m_byCtrlType + " range " + info.m_dwRange);
		if (fail(errorCode, s == null || !s.rec ? null : s)) {
			return false;
		}
		if (info.m_byCtrlType == 2) {
			s.time = (int) info.m_dwRange;
		}
		if (info.m_byCtrlType != 1) {
			event(13, info.m_dwPlayId, 0, s.time);
		}
		return true;
	}

	public static void JSetMsg(int[] workId, DeviceID deviceId, DeviceStatus status) {
		Object[] s = sStatus.poll();
		if (s != null) {
			deviceId.szID = (String) s[0];
			status.emStatusType = 0;
			status.bOnline = (Boolean) s[1];
			workId[0] = status.bOnline ? 1 : 0;
		}
	}

	public static void JSetMsgEventCB(int[] workId, EventInfo info) {
		int[] e = sEvents.poll();
		if (e != null) {
			info.m_emWork = e[0];
			info.m_dwWorkID = workId[0] = e[1];
			info.m_dwErrorCode = e[2];
			info.m_dwReserve1 = e[3];
		}
	}

	/**
	 * For tests and runs: the device's channels go online or offline (status notification, and event 24 for
	 * its live plays going offline); a null deviceId drops the session (event 16, heartbeat lost).
	 */
	public synchronized void simulate(String deviceId, boolean online) {
		if (deviceId == null) {
			Logout();
			event(16, 0, ERR_SESSION, 0);
			return;
		}
		JSONObject d = device(deviceId);
		JSONArray chs = arr(d, "channels");
		try {
			for (int i = 0; i < chs.length(); i++) {
				chs.getJSONObject(i).put("online", online);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		status(deviceId);
		mPlays.entrySet().removeIf(p -> {
			boolean lost = !online && !p.getValue().rec && p.getValue().dev == d;
			if (lost) {
				event(24, p.getKey(), ERR_OFFLINE, 0);
			}
			return lost;
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void event(int work, int workId, int errorCode, int reserve1) {
		int[] e = { work, workId, errorCode, reserve1 };
		post(() -> {
			sEvents.add(e);
			IPhoenixSDKEx.myEventCallBackFunc();
		});
	}

	private void status(String deviceId) {
		JSONObject d = device(deviceId);
		if (d == null || !mSubscribed.contains(deviceId)) {
			return;
		}
		boolean online = false;
		JSONArray chs = arr(d, "channels");
		for (int i = 0; i < chs.length(); i++) {
			online |= chs.optJSONObject(i).optBoolean("online");
		}
		Object[] s = { deviceId, online };
		post(() -> {
			sStatus.add(s);
			IPhoenixSDKEx.myCallbackFunc();
		});
	}

	/** Sets the error code and answers true when there is no session or found is null. */
	private boolean fail(int[] errorCode, Object found) {
		int err = mUser == null ? ERR_SESSION : found == null ? ERR_NOT_FOUND : 0;
		if (err != 0) {
			errorCode[0] = err;
		}
		return err != 0;
	}

	private static JSONArray arr(JSONObject o, String key) {
		JSONArray a = o == null ? null : o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	private JSONObject byId(String key, String id) {
		JSONArray a = arr(mData, key);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONObject(i).optString("id").equals(id)) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject tree(String id) {
		return byId("trees", id);
	}

	private JSONObject group(String id) {
		return byId("groups", id);
	}

	private JSONObject device(String id) {
		return byId("devices", id);
	}

	private String parentKey(GroupID groupId, int[] errorCode) {
		String id = groupId.szID.length() == 0 ? mTree.optString("root") : groupId.szID;
		return fail(errorCode, id.equals(mTree.optString("root")) ? id : group(id)) ? null : id;
	}

	private int newList(ArrayList<Object> list) {
		mLists.put(mNextId, list);
		return mNextId++;
	}

	private Object next(int reqId, int[] errorCode) {
		ArrayList<Object> list = mLists.get(reqId);
		if (fail(errorCode, list)) {
			return null;
		}
		if (list.isEmpty()) {
			mLists.remove(reqId);
			return null;
		}
		return list.remove(0);
	}

	private Src find(DevChn devChn, int[] errorCode) {
		JSONObject d = device(devChn.deviceID);
		JSONArray chs = arr(d, "channels");
		if (fail(errorCode, devChn.nSrc >= 0 && devChn.nSrc < chs.length() ? d : null)) {
			return null;
		}
		Src s = new Src();
		s.dev = d;
		s.chn = devChn.nSrc;
		s.ch = chs.optJSONObject(s.chn);
		return s;
	}

	private boolean playing(DevChn devChn, int[] errorCode) {
		for (Src s : mPlays.values()) {
			if (!s.rec && s.dev.optString("id").equals(devChn.deviceID) && s.chn == devChn.nSrc) {
				return true;
			}
		}
		fail(errorCode, null);
		return false;
	}

	/** {device, channel index, groups from the tree's root down} of each channel whose name or device alias holds key. */
	private ArrayList<Object[]> match(String key, JSONObject tree, int limit) {
		ArrayList<Object[]> res = new ArrayList<Object[]>();
		String k = key.toLowerCase();
		JSONArray devices = arr(mData, "devices");
		for (int i = 0; i < devices.length(); i++) {
			JSONObject d = devices.optJSONObject(i);
			ArrayList<JSONObject> path = path(d, tree.optString("root"));
			JSONArray chs = arr(d, "channels");
			for (int c = 0; path != null && c < chs.length() && res.size() < limit; c++) {
				if (d.optString("alias").toLowerCase().contains(k) || chs.optJSONObject(c).optString("name").toLowerCase().contains(k)) {
					res.add(new Object[] { d, c, path });
				}
			}
		}
		return res;
	}

	private ArrayList<JSONObject> path(JSONObject d, String root) {
		JSONArray groups = arr(d, "groups");
		for (int i = 0; i < groups.length(); i++) {
			ArrayList<JSONObject> p = new ArrayList<JSONObject>();
			String id = groups.optString(i);
			JSONObject g;
			while (!id.equals(root) && (g = group(id)) != null && g.has("parent")) {
				p.add(0, g);
				id = g.optString("parent");
			}
			if (id.equals(root)) {
				return p;
			}
		}
		return null;
	}

	private static void fillGroup(JSONObject g, DeviceGroupInfo info) {
		info.groupID = g.optString("id");
		info.szGroupName = g.optString("name");
		info.parentID = g.optString("parent");
	}

	private static void fillDevice(JSONObject d, DeviceInfo info) {
		JSONArray chs = arr(d, "channels");
		info.deviceID = d.optString("id");
		info.domainID = d.optString("domain");
		info.szDevSrcAlias = d.optString("alias");
		info.szManufacturer = d.optString("maker");
		info.nDevCap = d.optInt("cap");
		info.nDevSrcNum = chs.length();
		info.aDevSrcChn = new VideoSrcInfoSDK[chs.length()];
		for (int i = 0; i < chs.length(); i++) {
			info.aDevSrcChn[i] = new VideoSrcInfoSDK();
			info.aDevSrcChn[i].nSn = i;
			info.aDevSrcChn[i].szSrcName = chs.optJSONObject(i).optString("name");
		}
	}
}
