/*
 * Holds app-wide session state as public static fields: login details, the 36 selected
 * video-source slots, playback and audio flags, and the shared SDK handle. It also collects helper
 * methods that UI code calls directly. One group of helpers clears the "selected" flag in device
 * tables through the ContentResolver. Another writes a rating file together with device
 * information, which sendScroe later uploads over FTP on a background thread; the outcome is
 * stored under "NeedSendScore" in the "iPhoenix" preferences. Other helpers send PTZ commands
 * followed by a matching stop command, build time-stamped file names and MediaStore values,
 * convert units and wrap Base64. GetVisionInfo and SetVisionInfo build their preference keys from
 * the current server and username fields, so both fields must be set before either method is
 * called.
 */
package com.dallalix.platform2mc.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.ntv.IPhoenixSDKEx;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.struct.DateObject;
import com.dallalix.platform2mc.struct.DevChn;
import com.dallalix.platform2mc.struct.DeviceTree;
import com.dallalix.platform2mc.struct.PointMoveCmd;
import com.dallalix.platform2mc.struct.PtzCmd;
import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;
import com.dallalix.platform2mc.ui.MainActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Every member is static, so any class can read and write these fields directly;
 * sSendingScoreThread and sNeedSendScore are also written from the upload thread that sendScroe
 * starts.
 */
public class Constant {

	// 登录信息
	public static boolean isLogIn = false;

	// 发送评分的线程

	public static Thread sSendingScoreThread = null;

	// 评分是否需要再次发送
	public static boolean sNeedSendScore = false;

	// 平台sdk库
	public static IPhoenixSDKEx mCuSdk = new IPhoenixSDKEx();

	// 版本号
	public static final String APK_VERSION = "1000426";

	// 手机的前缀
	public static final String ANDROID_PHONE = "ANDROID_PHONE";

	// pad的前缀
	public static final String ANDROID_PAD = "ANDROID_PAD";

	// 是否显示测试UI
	public static final boolean TESTUI = false;

	// 最大视频源数量
	public static int MAX_VIDEO_SOURCE = 36;

	// 存储选中的通道和状态
	public static VideoSourceInfoStatus[] sSelectedDevices = new VideoSourceInfoStatus[MAX_VIDEO_SOURCE];

	/**
	 * Current session values; server and username also form part of the preference keys used by
	 * GetVisionInfo and SetVisionInfo, so changing them switches which stored tree info is read.
	 */
	public static String username = "";
	public static String password = "";
	public static String server = "";

	// 云台镜头速度
	public static int ptzStep = 5;

	public static boolean bOnConfirmClicked = false;
	// 日志等级
	public static int sSDK_LOG_LEVEL = 0;

	// 是否将日志保存到文件
	public static int sSDK_LOG_SAVE_FILE = 0;

	public static String sCurrentFolder = "";

	// 回放时间
	public static DateObject sDateObject = new DateObject();

	public static int mHoursPerScreen = 6;// 默认为6小时

	// 模块类型
	public static int sSDKModualType = 2;

	public static int resolution_all = 0;

	// 当前解码格式
	public static int sCurrentresolution = Constant.RESOLUTION_NORMAL;

	// 标识当前的录像回放类型
	public static int recType = Constant.REC_TYPE_DEVICE;// 1=平台 2=设备

	// 录像回放设备名称
	public static String recPlayDevName = "";

	// 当前组是否为空
	public static boolean bCurrentGroupIsEmpty = true;

	// 标识当前视频任务id
	public static int taskId = -1;

	public static int recPlayId = -1;

	// 标识是否收到录像任务回调
	public static boolean isRecPlaying = false;

	// 退出时清除录像数据，默认为false
	public static boolean bCleanRecData = false;

	// 标识是否开启实时音频
	public static boolean bAudioEnable = false;

	// 标识是否开启录像音频
	public static boolean bRecAudioEnable = false;

	// 标识正在进行的播放音频任务Id
	public static int enabledAudioPlayId = -1;

	// 设备列表显示模式
	public static final int DISPLAY_MODE_NORMAL = 0;
	public static final int DISPLAY_MODE_ONLY_ONLINE = 1;
	public static final int DISPLAY_MODE_ONLINE_FIRST = 2;
	// 当前显示模式
	public static int sDisplayMode = DISPLAY_MODE_NORMAL;

	// 录像回放标志的开启
	public static boolean sRecordReviewOn = false;
	// 是否开启软解码
	public static boolean sSoftDecoder = true;
	public static boolean sHW_AD = false;

	/**
	 * Single-method listener for UI state changes; only one instance is held at a time.
	 */
	public interface statusInterface {
		/**
		 * 界面状态改变
		 */
		void onStatusChange();
	}

	// 状态变化回调
	private static statusInterface mStatusInterface = null;

	/**
	 * Replaces any previously registered listener; passing null clears it.
	 */
	public static void setStatusChangeInterface(statusInterface mInterface) {
		mStatusInterface = mInterface;
	}

	private final static String TAG = "[IPhoenix][Constant]";
	public static final int SNAP_BMP = 0;
	public static final int SNAP_JPG = 1;
	public static final int RESOLUTION_NORMAL = 0;
	public static final int RESOLUTION_BETTER = 1;
	/**
	 * Live capture reuses the SNAP_BMP value, so it equals 0.
	 */
	public static final int LIVE_CAPTURE = SNAP_BMP;
	public static final int RECORD_3GP = 1;
	public static final int LIVE_RECORD = 0;

	/**
	 * REC_CAPTURE and REC_RECORD share the value 1, so code cannot tell them apart by value alone.
	 */
	public static final int REC_CAPTURE = 1;
	public static final int REC_RECORD = 1;
	/**
	 * These values match the recType field above, whose default is REC_TYPE_DEVICE.
	 */
	public static final int REC_TYPE_PLATFORM = 1;
	public static final int REC_TYPE_DEVICE = 2;

	public static final int SUBSCRIPT_ALARM = 2;
	public static final int SUBSCRIPT_ONLINE = 1;
	public static final int SUBSCRIPT_CHN_ONLINE = 7;

	public static final int KEYFRAME_UNRECEIVED = 61100;// 未收到I帧包

	public static final int MAINACTIVITY_START_MODE_DEVICE_LIST = 2;
	public static final int MAINACTIVITY_START_MODE_LIVE_PREVIEW = 3;

	public static final String DEFAULT_USERNAME = "admin@example";
	public static final String DEFAULT_PASSWORD = "YOUR_DEFAULT_PASSWORD";
	public static final String DEFAULT_SERVER = "172.16.192.94";

	public static final int MAINACTIVITY_START_MODE_LOGIN = 1;

	/**
	 * UI message codes start at 100 and run consecutively, so MSG_UI_UPLOAD_LIST is 115; a new
	 * code should take the next offset to stay distinct from the others.
	 */
	public final static int MSG_UI_LOGIN_SUCCESS = 100;
	public final static int MSG_UI_DEVICE_LIST_OK = MSG_UI_LOGIN_SUCCESS + 1;
	public final static int MSG_UI_GOTO_DEVICE_LIST = MSG_UI_LOGIN_SUCCESS + 2;
	public final static int MSG_UI_GOTO_NAVIGATION = MSG_UI_LOGIN_SUCCESS + 3;
	public final static int MSG_UI_LOG_OUT = MSG_UI_LOGIN_SUCCESS + 4;
	public final static int MSG_UI_SELECT_ONE_VIDEO_SOURCE = MSG_UI_LOGIN_SUCCESS + 5;
	public final static int MSG_UI_CLOSE_SLIDE_MENU = MSG_UI_LOGIN_SUCCESS + 6;
	public final static int MSG_UI_BACK_TO_LIVEPREVIEW = MSG_UI_LOGIN_SUCCESS + 7;
	public final static int MSG_UI_REVIEW_RECORD = MSG_UI_LOGIN_SUCCESS + 8;
	public final static int MSG_UI_REVIEW_LIVE = MSG_UI_LOGIN_SUCCESS + 9;

	public final static int MSG_UI_REFRESH_FROM_CALLBACK = MSG_UI_LOGIN_SUCCESS + 10;
	public final static int MSG_UI_GET_SYSTEM_TIME = MSG_UI_LOGIN_SUCCESS + 11;
	public final static int MSG_UI_GET_SYSTEM_TIME_HMS = MSG_UI_LOGIN_SUCCESS + 12;
	public final static int MSG_UI_NAV_REAL = MSG_UI_LOGIN_SUCCESS + 13;
	public final static int MSG_UI_NAV_PLAYBACK = MSG_UI_LOGIN_SUCCESS + 14;
	public final static int MSG_UI_UPLOAD_LIST = MSG_UI_LOGIN_SUCCESS + 15;

	/**
	 * Serializes obj with Java serialization into a byte array. A null argument returns null
	 * without opening any stream, and IO errors are passed to the caller, unlike in
	 * getObjectFromBytes.
	 */
	public static byte[] getBytesFromObject(Serializable obj) throws IOException {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		out.writeObject(obj);
		byte[] bytes = bout.toByteArray();
		bout.close();
		out.close();
		return bytes;

	}

	/*
	 * Convert byte[] to Object
	 */
	public static Object getObjectFromBytes(byte[] objBytes) {
		// obj stays null whenever something fails. Null or empty input returns null, and corrupt
		// data, IO errors and unknown classes are only printed, so a caller cannot tell a failure
		// apart from a serialized null.
		Object obj = null;
		try {
			if (objBytes == null || objBytes.length == 0) {
				return null;
			}
			ByteArrayInputStream bi = new ByteArrayInputStream(objBytes);
			ObjectInputStream oi = new ObjectInputStream(bi);
			obj = oi.readObject();
			bi.close();
			oi.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 清除数据库中所有通道的选中状态
	 * 
	 * @param context
	 */
	public static void removeAllInDB(Context context) {
		// 游标搜索一遍
		if (context != null) {
			// Looks up only rows whose selected column is "1" and then resets each one by its _id;
			// a null context skips the whole operation.
			Cursor mCursor = context.getContentResolver().query(
					DeviceDatabaseHelper.ListItemColumns.CONTENT_URI, null,
					"selected =?",
					new String[] { "1" }, null);

			// 改回去
			if (mCursor != null) {
				// Each matching row gets its own update call, so n selected rows cost one query
				// plus n updates.
				while (mCursor.moveToNext()) {
					ContentValues mValues = new ContentValues();
					mValues.clear();
					mValues.put("selected", 0);
					context.getContentResolver()
							.update(DeviceDatabaseHelper.ListItemColumns.CONTENT_URI,
									mValues,
									"_id =?", new String[] { Integer
											.toString(mCursor.getInt(mCursor
													.getColumnIndexOrThrow("_id"))) });
				}
				// The cursor is closed only after the loop; an exception thrown by an update would
				// leave it open.
				mCursor.close();
			}
		}
	}

	/**
	 * 清除设备查询列表中所有通道的选中状态
	 * 
	 * @param context
	 */
	public static void removeAllInSearchDB(Context context) {
		// 游标搜索一遍
		Cursor mCursor = context.getContentResolver().query(
				DeviceDatabaseHelper.DeviceSearchColumns.CONTENT_URI, null,
				"selected =?",
				new String[] { "1" }, null);

		// 改回去
		if (mCursor != null) {
			// Same reset as removeAllInDB but on the device-search table; there is no null check
			// here, so context must not be null.
			while (mCursor.moveToNext()) {
				ContentValues mValues = new ContentValues();
				mValues.clear();
				mValues.put("selected", 0);
				context.getContentResolver()
						.update(DeviceDatabaseHelper.DeviceSearchColumns.CONTENT_URI,
								mValues,
								"_id =?", new String[] { Integer
										.toString(mCursor.getInt(mCursor
												.getColumnIndexOrThrow("_id"))) });
			}
			mCursor.close();
		}

	}

	/**
	 * 取消数据库中该记录的选中状态，dbPosition 为 -1 时不处理
	 * 
	 * @param dbPosition
	 */
	public static void removeOneDeviceInDB(Context context, int dbPosition) {

		// dbPosition is used as the row's _id value, not as a cursor position; -1 is the sentinel
		// for "no row".
		if (dbPosition != -1) {
			Log.d(TAG, "removeOneDeviceInDB() : dbPosition = " + dbPosition);

			ContentValues mValues = new ContentValues();
			mValues.clear();

			mValues.put("selected", 0);
			context.getContentResolver()
					.update(DeviceDatabaseHelper.ListItemColumns.CONTENT_URI,
							mValues,
							"_id =? ",
							new String[] { Integer.toString(dbPosition) });
		}

	}

	/**
	 * Matches the row by device id and channel in the old table; the device id is compared in its
	 * EncodeString form.
	 */
	public static void removeOneDeviceInOldDB(Context context,
			String deviceId, int channel) {
		ContentValues mValues = new ContentValues();
		mValues.clear();

		mValues.put("selected", 0);
		// The WHERE value is the Base64 text from EncodeString, which ends with a newline, so it
		// only matches rows stored through the same encoding.
		context.getContentResolver()
				.update(DeviceDatabaseHelper.ListItemColumnsOld.CONTENT_URI,
						mValues,
						"deviceid =? AND channel=?",
						new String[] {
								Constant.EncodeString(deviceId),
								String.valueOf(channel) });

	}

	/**
	 * 当前组是否为空
	 * 
	 * @return
	 */
	public static boolean checkCurrentGroupIsEmpty(int mPage) {

		// Each page covers four consecutive slots. Page p checks indices 4p to 4p+3, so page 2
		// checks slots 8 to 11. With 36 slots, pages 0 to 8 are valid and page 9 would go past the
		// array.
		Log.d(TAG, "checkCurrentGroupIsEmpty() : mPage = " + mPage);

		// 每组4个窗口
		for (int i = 0; i < 4; i++) {
			// Every slot in the group must already hold an object; a null slot throws before its
			// video info is read.
			if (Constant.sSelectedDevices[mPage * 4 + i]
					.getVideoSrcInfoSDK() != null) {
				// One filled window is enough for the group to count as non-empty.
				return false;
			}
		}

		return true;
	}

	// 获取相关硬件信息
	private static String getDeviceInfo(Context context) {

		// Builds one "label: value" line per property, each ending in the system line separator,
		// so saveInfo can write the whole block as text.
		StringBuffer sb = new StringBuffer();
		sb.append("Product: " + android.os.Build.PRODUCT
				+ System.getProperty("line.separator"));
		sb.append("CPU_ABI: " + android.os.Build.CPU_ABI
				+ System.getProperty("line.separator"));
		sb.append("TAGS: " + android.os.Build.TAGS
				+ System.getProperty("line.separator"));
		// Written as a fixed literal rather than read from the system.
		sb.append("VERSION_CODES.BASE: 1"
				+ System.getProperty("line.separator"));
		sb.append("MODEL: " + android.os.Build.MODEL
				+ System.getProperty("line.separator"));
		sb.append("SDK: " + android.os.Build.VERSION.SDK
				+ System.getProperty("line.separator"));
		sb.append("VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE
				+ System.getProperty("line.separator"));
		sb.append("DEVICE: " + android.os.Build.DEVICE
				+ System.getProperty("line.separator"));
		sb.append("DISPLAY: " + android.os.Build.DISPLAY
				+ System.getProperty("line.separator"));
		sb.append("BRAND: " + android.os.Build.BRAND
				+ System.getProperty("line.separator"));
		sb.append("BOARD: " + android.os.Build.BOARD
				+ System.getProperty("line.separator"));
		sb.append("FINGERPRINT: " + android.os.Build.FINGERPRINT
				+ System.getProperty("line.separator"));
		sb.append("ID: " + android.os.Build.ID
				+ System.getProperty("line.separator"));
		sb.append("MANUFACTURER: " + android.os.Build.MANUFACTURER
				+ System.getProperty("line.separator"));
		sb.append("USER: " + android.os.Build.USER
				+ System.getProperty("line.separator"));

		// Getters that return null show up as the text "null", because string concatenation
		// converts null that way.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		sb.append("DeviceId(IMEI) = " + tm.getDeviceId()
				+ System.getProperty("line.separator"));
		sb.append("DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion()
				+ System.getProperty("line.separator"));
		sb.append("Line1Number = " + tm.getLine1Number()
				+ System.getProperty("line.separator"));
		sb.append("NetworkCountryIso = " + tm.getNetworkCountryIso()
				+ System.getProperty("line.separator"));
		sb.append("NetworkOperator = " + tm.getNetworkOperator()
				+ System.getProperty("line.separator"));
		sb.append("NetworkOperatorName = " + tm.getNetworkOperatorName()
				+ System.getProperty("line.separator"));
		sb.append("NetworkType = " + tm.getNetworkType()
				+ System.getProperty("line.separator"));
		sb.append("PhoneType = " + tm.getPhoneType()
				+ System.getProperty("line.separator"));
		sb.append("SimCountryIso = " + tm.getSimCountryIso()
				+ System.getProperty("line.separator"));
		sb.append("SimOperator = " + tm.getSimOperator()
				+ System.getProperty("line.separator"));
		sb.append("SimOperatorName = " + tm.getSimOperatorName()
				+ System.getProperty("line.separator"));
		sb.append("SimSerialNumber = " + tm.getSimSerialNumber()
				+ System.getProperty("line.separator"));
		sb.append("SimState = " + tm.getSimState()
				+ System.getProperty("line.separator"));
		sb.append("SubscriberId(IMSI) = " + tm.getSubscriberId()
				+ System.getProperty("line.separator"));
		sb.append("VoiceMailNumber = " + tm.getVoiceMailNumber()
				+ System.getProperty("line.separator"));

		return sb.toString();
	}

	/**
	 * 保存本地，以便下次评分
	 * 
	 * @param scroe
	 *            分数
	 * @param item1
	 *            功能
	 * @param item2
	 *            用户体验
	 * @param item3
	 *            色彩
	 * @param opinion
	 *            意见
	 */
	public static void saveInfo(Context context, int scroe, boolean item1,
			boolean item2, boolean item3, String opinion) {

		// The file name includes the device id, and sendScroe rebuilds the same name, so both name
		// patterns must stay identical.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		File path = context.getFilesDir();
		File sendFile = new File(path, "file_" + tm.getDeviceId() + ".txt");

		// 删除上一个文件
		if (sendFile.exists()) {
			// Removing the old file first means only the latest rating is kept on disk.
			sendFile.delete();
		}

		try {

			sendFile.createNewFile();
			String info = getDeviceInfo(context);

			Log.d(TAG, "saveInfo() : info = " + info);
			// 将手机信息和评分保存到文件
			FileWriter fout = new FileWriter(sendFile);

			// Layout: the device-info block, an extra newline, then one "key: value" line each for
			// score, the three flags and the opinion.
			fout.write(info);
			fout.write("\n");

			fout.write("scroe: " + scroe);
			fout.write("\n");

			fout.write("function: " + item1);
			fout.write("\n");

			fout.write("user experience: " + item2);
			fout.write("\n");

			fout.write("color: " + item3);
			fout.write("\n");

			fout.write("opinion: " + opinion);
			fout.write("\n");

			fout.flush();
			fout.close();
		} catch (IOException e) {
			// Failures are only printed, and the caller gets no signal that the file is missing or
			// incomplete.
			e.printStackTrace();
		}

	}

	/**
	 * 发送评分到服务器
	 * 
	 * @param context
	 */
	public static void sendScroe(final Context context) {
		// Does nothing if saveInfo has not produced the file.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String imei = tm.getDeviceId();
		File path = context.getFilesDir();
		File sendFile = new File(path, "file_" + tm.getDeviceId() + ".txt");
		if (sendFile.exists()) {
			final String file = sendFile.getAbsolutePath();
			// 新建线程发送评分文件
			if (sSendingScoreThread == null || !sSendingScoreThread.isAlive()) {
				// At most one upload thread runs at a time; a call made while the previous thread
				// is still alive returns without queuing a retry.
				sSendingScoreThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Stays false unless storeFile reports a completed transfer, so any
						// earlier failure leads to the retry flag being set.
						boolean isSuccess = false;
						// 上传评分文件到ftp
						FTPClient FTP = new FTPClient();
						BufferedInputStream buffIn = null;
						try {
							// The results of connect and login are not checked here; the only gate
							// is the reply to the directory change below.
							FTP.connect("ftp.feedback.example");
							FTP.login("FTP_USER", "FTP_PASSWORD");
							FTP.changeWorkingDirectory("/android_files");

							// 250 表示目录切换成功
							if (FTP.getReplyString().contains("250")) {
								// Removes any earlier upload from this device first; the result of
								// the delete is ignored.
								FTP.deleteFile("/android_files/file_" + imei
										+ ".txt");
								// Binary mode sends the file bytes unchanged.
								FTP.setFileType(FTP.BINARY_FILE_TYPE);
								buffIn = new BufferedInputStream(
										new FileInputStream(file));
								// Passive mode must be set before the transfer call for it to
								// apply to storeFile.
								FTP.enterLocalPassiveMode();
								// True only when the whole stream was stored; this value alone
								// decides the preference flag below.
								isSuccess = FTP.storeFile("file_" + imei + ".txt", buffIn);
								buffIn.close();
								FTP.logout();
								FTP.disconnect();
							}
						} catch (SocketException e) {
							// Every network failure, from host lookup to transfer, is recorded as
							// an unsuccessful send.
							isSuccess = false;
						} catch (UnknownHostException e) {
							isSuccess = false;
						} catch (IOException e) {
							isSuccess = false;
						} finally {
							// Runs on both success and failure so the local stream is closed and
							// the connection dropped; errors while closing are ignored.
							try {
								if (buffIn != null) {
									buffIn.close();
								}
								if (FTP.isConnected()) {
									FTP.disconnect();
								}
							} catch (IOException e) {
							}
						}

						// 根据情况更改发送标志位
						SharedPreferences preference = context
								.getSharedPreferences("iPhoenix",
										Context.MODE_PRIVATE);
						// The result is saved in "NeedSendScore" and mirrored in sNeedSendScore,
						// so a later call can find out that a resend is needed.
						if (isSuccess) {
							preference.edit()
									.putBoolean("NeedSendScore", false)
									.commit();
							sNeedSendScore = false;
						} else {
							preference.edit()
									.putBoolean("NeedSendScore", true).commit();
							sNeedSendScore = true;
						}
					}
				});
				// Runs at minimum priority so the upload competes as little as possible with other
				// threads.
				sSendingScoreThread.setPriority(Thread.MIN_PRIORITY);
				sSendingScoreThread.start();
			}
		}
	}

	/**
	 * 
	 * 函数介绍：向平台层发送云台控制命令，500ms 后发送对应的停止命令
	 * 
	 * @param mDevChn
	 *            设备通道id
	 * @param mPtzCmd
	 *            云台命令结构
	 */
	public static void sendPtzCommand(DevChn mDevChn, PtzCmd mPtzCmd) {
		// The caller thread blocks for about 500 ms between the start and stop commands, so
		// calling this on the main thread freezes the UI for that time.
		int[] errCode = { 0 };
		boolean ptzResult = mCuSdk.SetPtzControl(mDevChn, mPtzCmd, errCode);
		Log.d(TAG, "sendPtzCommand() : ptzResult = " + ptzResult
				+ ", errCode[0] = " + errCode[0]);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Changes the caller's mPtzCmd in place, so after return its m_emPtzCmd holds the stop
		// code for movement and zoom commands.
		switch (mPtzCmd.m_emPtzCmd) {
		// 方向移动 -> 停止移动
		case 0:
		case 1:
		case 2:
		case 3:
			mPtzCmd.m_emPtzCmd = 8;
			break;
		// 变焦 -> 停止变焦
		case 9:
		case 10:
			mPtzCmd.m_emPtzCmd = 11;
			break;
		// Any other command code is sent a second time unchanged.
		default:

			break;
		}

		// The result of the second call is ignored, and errCode is reused from the first call.
		mCuSdk.SetPtzControl(mDevChn, mPtzCmd, errCode);

	}

	/**
	 * 
	 * 函数介绍：向平台层发送点移动控制命令
	 * 
	 * @param mDevChn
	 *            设备通道id
	 * @param mPointMoveCmd
	 *            点移动命令结构
	 */
	public static void setPointMoveControl(DevChn mDevChn,
			PointMoveCmd mPointMoveCmd) {
		// Sends the command once; the result and error code are only logged.
		int[] errCode = { 0 };

		boolean result = mCuSdk.SetPointMoveControl(mDevChn, mPointMoveCmd, errCode);
		Log.d(TAG, "SetPointMoveControl() : result = " + result
				+ ", errCode[0] = " + errCode[0]);

	}

	/**
	 * 根据当前时间生成文件名
	 */

	public static String getFileNameForTime(String fileType) {
		long time = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		int sec = mCalendar.get(Calendar.SECOND);

		// Produces an yyyyMMddHHmmss name under DCIM/Camera, with each part zero-padded, for
		// example month 3 as "03". fileType is added as given, so it must include its dot. If no
		// card is mounted, the path starts at "/DCIM/Camera/".
		String fileName = checkSDCardPath()
				+ "/DCIM/Camera/"
				+ formatDataTime(String.valueOf(year))
				+ formatDataTime(String.valueOf(month))
				+ formatDataTime(String.valueOf(day))
				+ formatDataTime(String.valueOf(hour))
				+ formatDataTime(String.valueOf(minute))
				+ formatDataTime(String.valueOf(sec)) + fileType;

		return fileName;
	}

	/**
	 * Returns "" when storage is not mounted or its root cannot be listed.
	 */
	public static String checkSDCardPath() {
		File sdDirectory = Environment.getExternalStorageDirectory();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& (sdDirectory.listFiles() != null)) {
			return sdDirectory.getAbsolutePath();
		} else {
			return "";
		}
	}

	/**
	 * Pads only to two characters: "5" becomes "05", while "12" and a four-digit year are left
	 * unchanged.
	 */
	public static String formatDataTime(String d) {
		if (d.length() < 2)
			d = "0" + d;
		return d;
	}

	/**
	 * 9 gives "09" and 10 gives "10"; a negative value is also prefixed, so -3 gives "0-3".
	 */
	public static String formatTime(int time) {
		String result = "";
		if (time > 9)
			result = "" + time;
		else
			result = "0" + time;
		return result;
	}

	/**
	 * 将时间对象转换为秒数
	 * 
	 * @param obj
	 * @return 秒数，解析失败时为0
	 */
	public static long formatTime(DateObject obj) {
		// Builds an yyyyMMddHHmmss string from the object's fields, so month is expected to start
		// at 1, and parses it in the default time zone. The format is lenient by default, so an
		// out-of-range field such as month 13 rolls over instead of failing.
		long seconds = 0;
		String dateStr = formatDataTime(Integer.toString(obj.year))
				+ formatDataTime(Integer.toString(obj.month))
				+ formatDataTime(Integer.toString(obj.day))
				+ formatDataTime(Integer.toString(obj.hour))
				+ formatDataTime(Integer.toString(obj.minute))
				+ formatDataTime(Integer.toString(obj.second));
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			// Integer division drops the milliseconds, giving whole epoch seconds; a parse failure
			// leaves the result at 0.
			seconds = format.parse(dateStr).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "formatTime() : time = " + seconds);
		return seconds;
	}

	/**
	 * Uses the same test as checkSDCardPath but shows a toast on failure, so it must run on a
	 * thread that can show toasts.
	 */
	public static boolean checkSDCard(Context context) {
		boolean result = false;
		File sdDirectory = Environment.getExternalStorageDirectory();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& (sdDirectory.listFiles() != null)) {
			result = true;
		} else {
			Toast.makeText(context,
					context.getString(R.string.sdCard_Unmounted),
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 11 dp at
		// density 1.5 is 16.5 plus 0.5, which gives 17.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 17 px at density 1.5 is 11.33 plus 0.5, which
		// truncates to 11.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		// scaledDensity includes the user's font-size setting, so results change with that
		// setting.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(Context context, float spValue) {
		// Same rounding as dip2px, but using the font-scaled density.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 根据string name获取资源ID
	 * 
	 * @param resName
	 *            : R.class name
	 * @param c
	 *            ：R.class
	 * @return resource ID or -1 failed
	 */
	public static int getResId(String resName, Class<?> c) {
		// Returns -1 if no field of that name exists or it cannot be read as an int.
		int resId = -1;
		try {
			Field field = c.getDeclaredField(resName);

			// For a static field the object argument is ignored, so passing the Field itself still
			// reads the constant.
			resId = field.getInt(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	/**
	 * create the content values for the picture
	 * 
	 * @param Context
	 * @param File
	 * @param long
	 * @return ContentValues
	 */
	public static ContentValues getImageContentValues(Context context,
			File file, long time) {
		// Values for a MediaStore image insert. The MIME type is always image/jpeg whatever the
		// file, and the name, path and size are read from the file at call time, so the file
		// should be fully written first.
		ContentValues values = new ContentValues();
		values.put(Images.Media.TITLE, file.getName());
		values.put(Images.Media.DISPLAY_NAME, file.getName());
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.DATE_TAKEN, time);
		values.put(Images.Media.DATE_MODIFIED, time);
		values.put(Images.Media.DATE_ADDED, time);
		values.put(Images.Media.ORIENTATION, 0);
		values.put(Images.Media.DATA, file.getAbsolutePath());
		values.put(Images.Media.SIZE, file.length());

		return values;
	}

	/**
	 * create the content values for the video
	 * 
	 * @param Context
	 * @param File
	 * @param long
	 * @return ContentValues
	 */
	public static ContentValues getVideoContentValues(Context context,
			File file, long time) {
		// Same as the image version but always uses video/3gp and sets no orientation.
		ContentValues values = new ContentValues();

		values.put(Video.Media.TITLE, file.getName());
		values.put(Video.Media.DISPLAY_NAME, file.getName());
		values.put(Video.Media.MIME_TYPE, "video/3gp");
		values.put(Video.Media.DATE_TAKEN, time);
		values.put(Video.Media.DATE_MODIFIED, time);
		values.put(Video.Media.DATE_ADDED, time);
		values.put(Video.Media.DATA, file.getAbsolutePath());
		values.put(Video.Media.SIZE, file.length());

		return values;
	}

	/**
	 * Encodes with the platform default charset. Base64.DEFAULT line-wraps and adds a trailing
	 * newline, and removeOneDeviceInOldDB depends on this exact output.
	 */
	public static String EncodeString(String str) {
		if (null == str) {
			return null;
		} else {
			return new String(Base64.encode(str.getBytes(), Base64.DEFAULT));
		}
	}

	/**
	 * Reverses EncodeString; Base64.decode throws IllegalArgumentException on malformed input.
	 */
	public static String DecodeString(String str) {
		if (null == str) {
			return null;
		} else {
			return new String(Base64.decode(str.getBytes(), Base64.DEFAULT));
		}
	}

	/**
	 * Finds this app's process by package name and judges from its importance value; returns false
	 * if the process is not in the list.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// Returns on the first process whose name matches, so later entries are never checked.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				// 400: 后台进程，130: 可感知进程
				if (appProcess.importance == 400
						|| appProcess.importance == 130) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 该方法主要监测程序是不是被系统强制退出，如果是，则执行退出
	 * 
	 * @param context
	 */
	public static void CheckForceQuit(Context context) {
		// In the background case the given context is cast to Activity, so callers must pass an
		// Activity. The MainActivity.mContext check only decides whether finish is called.
		if (isBackground(context)) {
			if (MainActivity.mContext != null) {
				Activity activity = (Activity) context;
				activity.finish();
			}
			// Ends the process whenever the app is in the background, whether or not an activity
			// was finished.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 根据服务器和用户名获取业务版本信息
	 * 
	 * @param context
	 * @return
	 */
	public static DeviceTree GetVisionInfo(ContextWrapper context) {
		// Keys are built as prefix, then server, then username; for server "s1" and user "u" the
		// id key is "VisionIds1u". Missing entries default to an empty id and root, version "0",
		// and the name from resources.
		String id, name, version, rootId;
		SharedPreferences preference = context.getSharedPreferences("iPhoenix",
				Context.MODE_PRIVATE);
		id = preference.getString("VisionId" + server + username, "");
		name = preference.getString("VisionName" + server + username,
				context.getString(R.string.default_tree_name));
		version = preference.getString("VisionVersion" + server + username, "0");
		rootId = preference.getString("RootId" + server + username, "");
		DeviceTree devTree = new DeviceTree();
		devTree.setTreeID(id);
		devTree.setTreeName(name);
		devTree.setTreeVersion(version);
		devTree.setRootId(rootId);
		return devTree;
	}

	/**
	 * 设置server和username对应的业务组织版本信息
	 * 
	 * @param devTree
	 * @param context
	 */
	public static void SetVisionInfo(DeviceTree devTree, ContextWrapper context) {
		// Writes the four keys with the same scheme GetVisionInfo reads, in one synchronous
		// commit, so any change to a key prefix must be made in both methods.
		SharedPreferences preference = context.getSharedPreferences("iPhoenix",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("VisionId" + server + username, devTree.getTreeID());
		editor.putString("VisionName" + server + username, devTree.getTreeName());
		editor.putString("VisionVersion" + server + username,
				devTree.getTreeVersion());
		editor.putString("RootId" + server + username, devTree.getRootId());
		editor.commit();
	}

}
