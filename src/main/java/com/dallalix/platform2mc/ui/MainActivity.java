/*
 * Runs the main screen: a sliding left navigation menu over one content area that switches among
 * the login, device list and live preview fragments. The fragments and SDK events report back
 * through mHandler, whose messages drive screen changes, logout, the switch between real-time and
 * record-review modes, and SDK event handling in handleSdkCallback. Much state is shared through
 * static fields here and in Constant, such as the video-source slots, the login flag and the
 * record-review flag. The selected sources are written to a content-provider table when the device
 * list closes and read back in onCreate. After a login or a live preview start, checkUpdate
 * compares app versions and caches three branding images in preferences.
 */
package com.dallalix.platform2mc.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.ntv.IPhoenixSDK;
import com.dallalix.platform2mc.ntv.IPhoenixSDKEx;
import com.dallalix.platform2mc.provider.DeviceDatabaseHelper;
import com.dallalix.platform2mc.struct.AppVersionUrl;
import com.dallalix.platform2mc.struct.DateObject;
import com.dallalix.platform2mc.struct.DevChn;
import com.dallalix.platform2mc.struct.DevSrcSta;
import com.dallalix.platform2mc.struct.DeviceID;
import com.dallalix.platform2mc.struct.DeviceInfo;
import com.dallalix.platform2mc.struct.DeviceStatus;
import com.dallalix.platform2mc.struct.DeviceTree;
import com.dallalix.platform2mc.struct.EventInfo;
import com.dallalix.platform2mc.struct.SearchDvcRspInfo;
import com.dallalix.platform2mc.struct.VideoSourceInfoStatus;
import com.dallalix.platform2mc.ui.UploadInfo.UploadListView;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;
import com.recode.slidingmenu.lib.SlidingMenu;
import com.recode.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends SlidingFragmentActivity implements Constant.statusInterface {
	private static final String TAG = "[IPhoenix][MainActivity]";
	/**
	 * Static reference set in onCreate, then used as the Context by handler code, database calls
	 * and the score thread; it always points at the most recently created instance.
	 */
	public static Context mContext;
	private AppVersionUrl mAppVersionUrl;
	private String mVisionId;
	
	private LoginFragment mLoginFragment;
	/**
	 * Public static, so any class can reach these fragments; each onCreate replaces them with new
	 * instances.
	 */
	public static DeviceListFragment mDeviceListFragment;
	public static LivePreviewFragment mLivePreviewFragment;
	public static NavigationFragment mNavigationFragment;
	
	/**
	 * The fragment now shown in the content area. switchContent updates it, and onBackPressed,
	 * onPause and onStop branch on it. It is null until the first switch, so that switch has no
	 * from side.
	 */
	public static Fragment mMainFragment;
	/**
	 * The what-code for a mode change posted by onNewIntent; arg1 carries the start mode.
	 */
	private final int MSG_ON_NEW_INTENT = 0;
	/**
	 * Display size in pixels, read from the default display in onCreate; handleSdkCallback reads
	 * both values when a capture event arrives.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private Bitmap companyBmp;
	private Bitmap nameBmp;
	private Bitmap logoBmp;
	/**
	 * Hourly score loop started by openCheckThread; it keeps running while mCheckOut is false.
	 */
	private Thread mCheckScoreThread = null;
	private boolean mCheckOut = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The log settings are read before the SDK is set up so they can be passed to it; both
		// default to 0 when the keys were never written.
		SharedPreferences mPerferences = getSharedPreferences("share_value", MODE_PRIVATE);
		Constant.sSDK_LOG_LEVEL  = mPerferences.getInt("sdk_log_level", 0);
		Constant.sSDK_LOG_SAVE_FILE  = mPerferences.getInt("sdk_log_save_file", 0);
		
		// Below API level 16 only a warning dialog is shown; startup continues either way.
		int sdknum = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (sdknum < 16) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
			builder.setTitle(R.string.exit_alert_title);
			builder.setMessage(R.string.system_version_warning);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}
		
		initSlidingMenu();
		setContentView(R.layout.activity_main);
		// init SDK
		Constant.mCuSdk.InitV2(getApplicationContext());
		// Resolution starts at normal on every launch, and Constant.sCurrentresolution mirrors the
		// value the SDK was given.
		Constant.mCuSdk.SetHighDefinitionValue(Constant.RESOLUTION_NORMAL);
		Constant.sCurrentresolution = Constant.RESOLUTION_NORMAL;
		// Any nonzero stored level turns on-screen SDK logging on; only 0 keeps it off.
		if(Constant.sSDK_LOG_LEVEL == 0){
			Constant.mCuSdk.SetScreenShowLog(0);
		}else{
			Constant.mCuSdk.SetScreenShowLog(1);
		}
		String path = Environment.getExternalStorageDirectory()+"/mcusdk_log";
		
		// Log files go to mcusdk_log under external storage; the path is passed even when saving
		// is off.
		if(Constant.sSDK_LOG_SAVE_FILE == 0){
			Constant.mCuSdk.SetSaveLogFile(0, path);
		}else{
			Constant.mCuSdk.SetSaveLogFile(1, path);
		}
		// Registers this activity for status callbacks; onStatusChange below does nothing.
		Constant.setStatusChangeInterface(this);

		// Each fragment gets mHandler, so its UI events come back here as messages; the navigation
		// fragment also keeps this activity instance.
		mLivePreviewFragment = new LivePreviewFragment();
		mLivePreviewFragment.setActivityHandler(mHandler);
        mLoginFragment = new LoginFragment();       
		
		mNavigationFragment = new NavigationFragment();
		mNavigationFragment.setActivityHandler(mHandler);
		mNavigationFragment.deliveryActivityInstant(MainActivity.this);
		
		mLoginFragment.setActivityHandler(mHandler);
		
		mDeviceListFragment = new DeviceListFragment();
		mDeviceListFragment.setActivityHandler(mHandler);
		
		// When not logged in, the logo screen is launched on top. Otherwise live preview is shown
		// at once, with whatever mMainFragment holds as the from side.
		if(!Constant.isLogIn){
			Intent out = new Intent(this, LogoActivity.class);
			startActivity(out);
		}else{
			switchContent(mMainFragment, mLivePreviewFragment);
		}
		
		// Each slot gets a fresh status object. checkDatabaseForReload, called at the end of
		// onCreate, writes into these objects, so this loop must run before it.
		for(int i=0;i<Constant.MAX_VIDEO_SOURCE;i++){
			Constant.sSelectedDevices[i]= new VideoSourceInfoStatus();
		}
		addLeftMenu(mNavigationFragment);
		// getWidth and getHeight give the size in pixels for the orientation at launch.
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// cleanDataBase empties the SDK info in every slot before the saved playlist is reloaded.
		openCheckThread();
		cleanDataBase();
		Constant.mCuSdk.SetMainCtx();
		// A new random feature code goes to the SDK on each launch, so it changes from run to run.
		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString();
		Constant.mCuSdk.SetFeatureCode(uniqueId);
		Constant.mCuSdk.SetMainActivityCtx(this);
		checkDatabaseForReload();
    }
	
    /**
     * Restores the saved playlist. Rows of the old list table marked selected = 1 fill slots 0, 1,
     * 2 and so on, in cursor order. The live preview page count becomes the row count divided by
     * four, rounded up, with at least one page: 0 to 4 rows give 1 page, 5 give 2, 9 give 3. Each
     * filled slot gets DB position -1 and a device id decoded from its stored form.
     * savePlayListData writes these rows.
     */
    private void checkDatabaseForReload(){
    	 String selection = "selected =? ";
    	 Cursor cursor = mContext.getContentResolver().query(DeviceDatabaseHelper.ListItemColumnsOld.CONTENT_URI,
 				null, selection, new String[] { "1" }, null);
    	 int index = 0;
     	 if (cursor != null) {
     		int num = cursor.getCount();
     		if(num<4){
     			LivePreviewFragment.mCurrentIndicatorNum=1;
     		}else{
     			if(num % 4 == 0){
     				LivePreviewFragment.mCurrentIndicatorNum = num/4;
     			}else{
     				LivePreviewFragment.mCurrentIndicatorNum = (num/4)+1;
     			}
     		}
     			
 			while (cursor.moveToNext()) {
 				// The body column holds a serialized DeviceInfo, which getObjectFromBytes turns
 				// back into an object.
 				byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("body"));
 				DeviceInfo vs = (DeviceInfo) Constant.getObjectFromBytes(data);
 				Constant.sSelectedDevices[index].setDBPostion(-1);
 				Constant.sSelectedDevices[index].setVideoSrcInfoSDK(vs);
 				
 				String deviceIdTemp = cursor.getString(cursor
 						.getColumnIndexOrThrow("deviceid"));
 				Constant.sSelectedDevices[index].deviceId = (Constant.DecodeString(deviceIdTemp));
 				Constant.sSelectedDevices[index].mChannel = cursor.getInt(cursor
 						.getColumnIndexOrThrow("channel"));
 				Constant.sSelectedDevices[index].mIndex = cursor.getInt(cursor
 						.getColumnIndexOrThrow("index_of_device"));
 				Constant.sSelectedDevices[index].mDisplayName = cursor.getString(cursor
 						.getColumnIndexOrThrow("name"));
 				
 				index++;
 			}
 			cursor.close();
         }
    }
    
	/**
	 * Drops the SDK info of every slot, then clears the device table through the database helper.
	 * The slot objects must already exist.
	 */
	private void cleanDataBase() {
		int num = Constant.sSelectedDevices.length;
		for (int index = 0; index < num; index++) {
			Constant.sSelectedDevices[index].setVideoSrcInfoSDK(null);
		}
		DeviceDatabaseHelper.clearDeviceTable(mContext);
	}
	/**
	 * Starts a background loop that sends the score once an hour while Constant.sNeedSendScore is
	 * true. The flag is first loaded from the NeedSendScore preference, but the loop rereads the
	 * static field on each pass, so other code can turn sending on or off between passes.
	 */
	private void openCheckThread(){
		Constant.sNeedSendScore = getSharedPreferences("iPhoenix", MODE_PRIVATE).getBoolean("NeedSendScore", false);
		mCheckScoreThread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	while(!mCheckOut){
	        		if(Constant.sNeedSendScore){
	        			Constant.sendScroe(mContext);
	        		}
	        		try {
						// An interrupt only ends the current sleep; the loop keeps going until
						// mCheckOut is set.
						Thread.sleep(1000 * 60 * 60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	        	}
	        }
	    });
		mCheckScoreThread.start();
	}
	
	/**
	 * Main-thread handler that the fragments and this activity post to. Each case turns a UI or
	 * SDK event into a content switch plus the resets it needs. Messages a case posts to this same
	 * handler run after the current case returns, in the order they were posted.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// arg1 is the StartMode extra from onNewIntent; only the live preview mode also starts
			// an update check.
			case MSG_ON_NEW_INTENT:
				int mode = msg.arg1;
				changeLayoutFromIntent(mode);
				
				Log.d(TAG, "mHandler(MSG_ON_NEW_INTENT) : mode = " + mode);
				if(mode == Constant.MAINACTIVITY_START_MODE_LIVE_PREVIEW){
					checkUpdate();
				}
				break;
				
			case Constant.MSG_UI_LOGIN_SUCCESS:
				// Clearing the cached tree id makes the next checkVisionId reselect the device
				// tree for the new session.
				mVisionId = null;
				switchContent(mMainFragment, mLivePreviewFragment);
				Toast.makeText(mContext, getResources().getString(R.string.login_succeed), Toast.LENGTH_SHORT).show();
				checkUpdate();
				break;
			case Constant.MSG_UI_DEVICE_LIST_OK:
				switchContent(mMainFragment, mLivePreviewFragment);
				// The playlist is saved only in real-time mode: the old list table is emptied and
				// refilled from the current slots. The search table is cleared in both modes.
				if(!Constant.sRecordReviewOn){
					DeviceDatabaseHelper.clearPlayListData(mContext);
					savePlayListData();
				}
				DeviceDatabaseHelper.clearSearchData(mContext);
				break;
			case Constant.MSG_UI_GOTO_DEVICE_LIST:
				// checkVisionId runs first, so a changed device tree is reselected before the list
				// fragment is shown; arg1 is passed on to setWorkMode unchanged.
				checkVisionId();
				mDeviceListFragment.setWorkMode(DeviceListFragment.WORK_MODE_NORMAL, msg.arg1);
				switchContent(mMainFragment, mDeviceListFragment);
				break;
			case Constant.MSG_UI_GOTO_NAVIGATION:
				mNavigationFragment.checkPlatformVersion();
				// The name shown comes from the UserName preference, falling back to
				// Constant.username when that preference is empty or unset.
				String userName = mContext.getSharedPreferences("iPhoenix", MODE_PRIVATE).getString("UserName", "");
				Log.d(TAG, "mHandler() : userName = " + userName);
				if(userName.equals("")){
					userName = Constant.username;
				}
				NavigationFragment.userIcon.setText(userName);
				// toggle opens or closes the sliding menu.
				toggle();
				break;
			case Constant.MSG_UI_LOG_OUT:
				// Logout order: show login first, close the menu without animation, reset both
				// fragments and record mode, log out of the SDK, then clear the device and
				// playlist tables and drop the login flag.
				switchContent(mMainFragment, mLoginFragment);
				SlidingMenu slidingMenu = getSlidingMenu();
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}

				mLivePreviewFragment.onLogout(mContext);
				Constant.sRecordReviewOn = false;
				mLivePreviewFragment.restoreStartButton();
				mDeviceListFragment.onLogout();
				Constant.mCuSdk.Logout();
				DeviceDatabaseHelper.clearDeviceTable(mContext);
				DeviceDatabaseHelper.clearPlayListData(mContext);
				Constant.isLogIn=false;
				break;
			case Constant.MSG_UI_SELECT_ONE_VIDEO_SOURCE:
				
				checkVisionId();
				mDeviceListFragment.setWorkMode(DeviceListFragment.WORK_MODE_SELECT_ONE, msg.arg1);
				switchContent(mMainFragment, mDeviceListFragment);
				break;
			case Constant.MSG_UI_CLOSE_SLIDE_MENU:
				mLivePreviewFragment.updatePageIndicator();
				// The page indicator is refreshed first, then the menu is closed with animation if
				// it is open.
				slidingMenu = getSlidingMenu();
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(true);
				}
				break;
			case Constant.MSG_UI_BACK_TO_LIVEPREVIEW:
				switchContent(mMainFragment, mLivePreviewFragment);
				break;
			case Constant.MSG_UI_REVIEW_RECORD:
				mLivePreviewFragment.recordModeChange(true);
				Constant.removeAllInDB(mContext);
				DeviceDatabaseHelper.clearPlayListData(mContext);
				break;
			case Constant.MSG_UI_REVIEW_LIVE:
				mLivePreviewFragment.restoreStartButton();
				mLivePreviewFragment.recordModeChange(false);
				mLivePreviewFragment.resetSelectWindow();
				Constant.removeAllInDB(mContext);
				DeviceDatabaseHelper.clearPlayListData(mContext);
				break;
			case Constant.MSG_UI_REFRESH_FROM_CALLBACK:
				handleSdkCallback();
				break;
			case Constant.MSG_UI_GET_SYSTEM_TIME:
				mLivePreviewFragment.getCurrentSystemTime(false);
				break;
			case Constant.MSG_UI_GET_SYSTEM_TIME_HMS:
				mLivePreviewFragment.getCurrentSystemTime(true);
				break;
			case Constant.MSG_UI_NAV_REAL://switched to REAL mode
				// Already in real-time mode: only the menu is closed. Otherwise the live fragment
				// switches back to real-time mode.
				if(!Constant.sRecordReviewOn){
					mHandler.sendEmptyMessage(Constant.MSG_UI_CLOSE_SLIDE_MENU);
					break;
				}
				mLivePreviewFragment.gotoRealMode();
				break;
			case Constant.MSG_UI_NAV_PLAYBACK://switched to RECORD mode
				// Already in record mode: only the menu is closed. Otherwise the flag is set at
				// once, all sources are removed, and three queued messages run in order: close the
				// menu, switch to record mode and clear the stored sources, then read the system
				// time with hours, minutes and seconds.
				if(Constant.sRecordReviewOn){
					mHandler.sendEmptyMessage(Constant.MSG_UI_CLOSE_SLIDE_MENU);
					break;
				}			
				Constant.sRecordReviewOn=true;
				mLivePreviewFragment.removeAll(MainActivity.this);
				mHandler.sendEmptyMessage(Constant.MSG_UI_CLOSE_SLIDE_MENU);
				mHandler.sendEmptyMessage(Constant.MSG_UI_REVIEW_RECORD);
				mHandler.sendEmptyMessage(Constant.MSG_UI_GET_SYSTEM_TIME_HMS);
				break;
			// Closing the menu is queued, so it runs after the upload list activity has been
			// started.
			case Constant.MSG_UI_UPLOAD_LIST:
				mHandler.sendEmptyMessage(Constant.MSG_UI_CLOSE_SLIDE_MENU);
				 Intent intent = new Intent(mContext, UploadListView.class); 
				 startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows the fragment for a start mode; a mode that matches none of the three leaves the
	 * content as it is. The login mode also clears the cached tree id.
	 */
	private void changeLayoutFromIntent(int mode) {
		if (mode == Constant.MAINACTIVITY_START_MODE_LOGIN) {
			mVisionId = null;
			switchContent(mMainFragment, mLoginFragment);
		}else if (mode == Constant.MAINACTIVITY_START_MODE_DEVICE_LIST) {
			switchContent(mMainFragment, mDeviceListFragment);
		}else if (mode == Constant.MAINACTIVITY_START_MODE_LIVE_PREVIEW) {
			switchContent(mMainFragment, mLivePreviewFragment);
		}
	}
	
	/**
	 * Intents that reach the running activity go through mHandler rather than being handled here.
	 * A log_out extra of any value triggers the full logout; otherwise the StartMode extra, with
	 * -1 as the default, becomes a mode change.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra("log_out")) {
				mHandler.sendEmptyMessage(Constant.MSG_UI_LOG_OUT);
			} else {
				int mode = intent.getIntExtra("StartMode", -1);
				 
				Message msg = mHandler.obtainMessage(MSG_ON_NEW_INTENT, mode, 0);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Turns audio back on for Constant.enabledAudioPlayId if the flag for the current mode, record
	 * or real time, shows it was on. onPause always turns it off, so the two work as a pair.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "Enter onResume()");
		
		//If the Audio is Opened Before Pause, Enable it After Resume
		if (Constant.sRecordReviewOn) {//record mode
			if(Constant.bRecAudioEnable){
				Constant.mCuSdk.SetAudioEnable(Constant.enabledAudioPlayId);
			}
			
		} else {//realtime mode
			if(Constant.bAudioEnable){
				Constant.mCuSdk.SetAudioEnable(Constant.enabledAudioPlayId);
			}
		}
	}

	/**
	 * On the device list, back is handed to the fragment. On live preview, a dialog asks before
	 * finishing. On any other screen, such as login, the default back action runs.
	 */
	@Override
	public void onBackPressed() {
		if (mMainFragment == mDeviceListFragment) {
			mDeviceListFragment.onBackPressed();
		} else if (mMainFragment == mLivePreviewFragment) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
			builder.setTitle(R.string.exit_alert_title);
			builder.setMessage(R.string.exit_alert_message);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Leaving while on the login screen shows a long toast. Audio for the enabled play id is
	 * turned off in every case.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mMainFragment == mLoginFragment) {
			Toast.makeText(this, R.string.onpause_message, Toast.LENGTH_LONG)
					.show();
		}
		Constant.mCuSdk.SetAudioDisable(Constant.enabledAudioPlayId);
	}

	/**
	 * Constant.CheckForceQuit runs on stop from every screen except login.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(mMainFragment != mLoginFragment){
			Constant.CheckForceQuit(this);
		}	
	}

	/**
	 * Tears down the session in order: the slots are emptied, the device list is reset, there is a
	 * 100 ms pause, the device table is cleared, the players are stopped, record playback is
	 * stopped on windows 0 to 3, the SDK logs out, and System.exit then ends the process.
	 */
	@Override
	protected void onDestroy() {
		int num = Constant.sSelectedDevices.length;
		for (int index = 0; index < num; index++) {
			Constant.sSelectedDevices[index].setVideoSrcInfoSDK(null);
		}
		mDeviceListFragment.onLogout();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		DeviceDatabaseHelper.clearDeviceTable(mContext);
		Constant.isLogIn=false;
		stopAllPlayer();
		Constant.sRecordReviewOn = false;
		int[] err = { 0 };
		for (int i = 0; i < 4; i++) {
			Constant.mCuSdk.StopRecordplay(i, err);
		}
		
		Constant.mCuSdk.Logout();

		System.exit(0);
		super.onDestroy();

	}
	
	/**
	 * Empties every slot and stops playback in the four live windows. If any of mContainers 0 to 3
	 * is null, it returns at once and leaves the page state, window playback and play ids as they
	 * are; the slot info has already been cleared by then.
	 */
	private void stopAllPlayer(){
		int num = Constant.sSelectedDevices.length;
		for (int index = 0; index < num; index++) {
			Constant.sSelectedDevices[index].setVideoSrcInfoSDK(null);
		}
		for (int i = 0; i < 4; i++) {
			if(LivePreviewFragment.mContainers[i] == null){
				return;
			}
			LivePreviewFragment.mContainers[i].updateRecordingIcon();
		}
		LivePreviewFragment.updateWindowState();
		// The view resets to a single page, with page 0 shown.
		LivePreviewFragment.mCurrentIndicatorNum = 1;
		LivePreviewFragment.mPage = 0;
		mLivePreviewFragment.updatePageIndicator();
		
		for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
			LivePreviewFragment.mContainers[windowIndex].stopRealPlay();
		}
		// playId -1 marks each slot as having no active play.
		for (int index = 0; index < Constant.MAX_VIDEO_SOURCE; index++) {
			Constant.sSelectedDevices[index].playId=-1;
		}
	}

	/**
	 * Adds the navigation fragment to the behind view, whose container comes from the layout set
	 * in initSlidingMenu.
	 */
	private void addLeftMenu(Fragment nav) {
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		trx.add(R.id.left_slidingmenu_nav, nav);
		trx.commit();
	}

	/**
	 * Sets up the left sliding menu. The behind offset is 70 dp turned into pixels, so a screen
	 * density of 2.0 gives an offset of 140 px.
	 */
	private void initSlidingMenu() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		setBehindContentView(R.layout.slidingmenu_left_nav);
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidth(20);
		sm.setShadowDrawable(R.drawable.shadow_slidingmenu_left);
		sm.setBehindOffset((int) (70 * dm.density));
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.4f);
		sm.setBehindScrollScale(0.0f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setSecondaryShadowDrawable(R.drawable.shadow_slidingmenu_right);
	}

	/**
	 * Replaces the content area in one transaction and does nothing when from and to are the same.
	 * The login and device list fragments are removed whenever they are added, so they are rebuilt
	 * on each visit. Live preview is only hidden and stays added unless the target is login.
	 * Example: going from live preview to login hides and removes live preview, then adds and
	 * shows login.
	 */
	public void switchContent(Fragment from, Fragment to) {
		Log.d(TAG, "switchContent() : from = " + from + ", to = " + to);
		if (from != to) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			
			fragmentTransaction.setCustomAnimations(R.anim.fade_in, 0);
			
			if (mLoginFragment.isAdded()) fragmentTransaction.remove(mLoginFragment);
			if (mDeviceListFragment.isAdded()) fragmentTransaction.remove(mDeviceListFragment);
			if(to != mLivePreviewFragment){
				fragmentTransaction.hide(mLivePreviewFragment);
			}
			if (from != null) {
				if( from == mLivePreviewFragment){
					fragmentTransaction.hide(from);
					if( to == mLoginFragment){
						fragmentTransaction.remove(from);
					}
				}else{
					fragmentTransaction.remove(from);
				}	
			}
			
			if (!to.isAdded()){
				fragmentTransaction.add(R.id.main_framelayout, to);
			}
			
			fragmentTransaction.show(to);	
			// commitAllowingStateLoss lets the switch go through even when it runs after the
			// activity state was saved, as can happen with handler messages.
			fragmentTransaction.commitAllowingStateLoss();
			
			// mMainFragment is updated right after commit, before the transaction has actually
			// run.
			mMainFragment = to;
			// When returning from the device list to live preview in record mode after a confirm
			// click, the stored date object goes to the live fragment as a record task and the
			// confirm flag is cleared. In every other case the fragment's reBack runs.
			if(from == mDeviceListFragment && to == mLivePreviewFragment){
				if(Constant.sRecordReviewOn && Constant.bOnConfirmClicked){
					Constant.bOnConfirmClicked = false;
					LogEx.d(1, TAG, "Year = " + Constant.sDateObject.year);
					Message m = mLivePreviewFragment.mHandler.obtainMessage(LivePreviewFragment.MSG_CREATE_REC_TASK);
					m.obj = Constant.sDateObject;
					mLivePreviewFragment.mHandler.sendMessage(m);
				}else{
					mLivePreviewFragment.reBack();
				}
		    }
		}
	}

	@Override
	public void onStatusChange() {
	}
	
	/**
	 * Reads one pending device status message, with work id 0, into mDeviceID and mDeviceStatus.
	 * For status types 2 and 0, each stored channel of that device gets its status and enable
	 * columns refreshed from GetDevSrcStatus, first in the search table and then in the list
	 * table, and the device list is told to redraw. Other status types change nothing.
	 */
	public void getSubscriptNotify(){
		int[] iWorkID = new int[1];
		iWorkID[0] = 0;
		DeviceID mDeviceID = new DeviceID();
		DeviceStatus mDeviceStatus = new DeviceStatus();

		IPhoenixSDK.JSetMsg(iWorkID, mDeviceID, mDeviceStatus);

		String deviceId = mDeviceID.szID;

		int emStatusType = mDeviceStatus.emStatusType;
		
		if(emStatusType == 2 || emStatusType == 0){
			// Ids are stored in encoded form, so the lookup value goes through EncodeString to
			// match.
			String searchSelection = "deviceid =?";
			Cursor searchcursor = mContext.getContentResolver().query(
					DeviceDatabaseHelper.DeviceSearchColumns.CONTENT_URI, null,
					searchSelection, new String[] { Constant.EncodeString( deviceId) }, null);
			if (searchcursor != null) {
				while (searchcursor.moveToNext()) {
					DevChn tDevChn = new DevChn();
					DevSrcSta tDevSrcSta = new DevSrcSta();
					int errorcode[] = { 0 };
					byte[] data = searchcursor
							.getBlob(searchcursor
									.getColumnIndexOrThrow("body"));
					SearchDvcRspInfo sdri = (SearchDvcRspInfo) Constant
							.getObjectFromBytes(data);
					// Search entries with info type 1 are skipped.
					if (sdri.m_DvcInfoType != 1) {
						tDevChn.deviceID = sdri.m_DevInfo.deviceID;
						tDevChn.domainID = sdri.m_DevInfo.domainID;
						// The channel column is narrowed to a short for nSrc.
						tDevChn.nSrc = (short) searchcursor
								.getInt(searchcursor
										.getColumnIndex("channel"));
						Constant.mCuSdk.GetDevSrcStatus(tDevChn, tDevSrcSta,
								errorcode);
						ContentValues values = new ContentValues();

						values.clear();
						values.put("status",
								tDevSrcSta.bSrcOnline);
						values.put("enable",	tDevSrcSta.bSrcEnable);

						// Each row is updated by its own _id, so only that channel's row changes.
						int count = mContext.getContentResolver()
								.update(DeviceDatabaseHelper.DeviceSearchColumns.CONTENT_URI,
										values,
										"_id =?",
										new String[] { Integer
												.toString(searchcursor
														.getInt(searchcursor
																.getColumnIndexOrThrow("_id"))) });
						Log.d(TAG, "DeviceSearchColumns count: " + count);
					}
				}
				searchcursor.close();
			}

			String selection = "deviceid =?";
			Cursor cursor = mContext.getContentResolver().query(
					DeviceDatabaseHelper.ListItemColumns.CONTENT_URI, null,
					selection, new String[] { Constant.EncodeString(deviceId) }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					DevChn tDevChn = new DevChn();
					DevSrcSta tDevSrcSta = new DevSrcSta();
					int errorcode[] = { 0 };
					byte[] data = cursor
							.getBlob(cursor
									.getColumnIndexOrThrow("body"));
					DeviceInfo vs = (DeviceInfo) Constant
							.getObjectFromBytes(data);
					tDevChn.deviceID = vs.deviceID;
					tDevChn.domainID = vs.domainID;
					tDevChn.nSrc = (short) cursor.getInt(cursor
							.getColumnIndex("channel"));
					
					Constant.mCuSdk.GetDevSrcStatus(tDevChn, tDevSrcSta,
							errorcode);
					ContentValues values = new ContentValues();

					values.clear();
					values.put("status",
							tDevSrcSta.bSrcOnline);
					values.put("enable",
							tDevSrcSta.bSrcEnable);
					mContext.getContentResolver().update(
							DeviceDatabaseHelper.ListItemColumns.CONTENT_URI,
							values,
							"_id =?",
							new String[] { Integer.toString(cursor
									.getInt(cursor
											.getColumnIndexOrThrow("_id"))) });
				}
				cursor.close();
			}
			// The redraw is posted to the device list handler and runs after both tables have been
			// updated.
			Message msg = mDeviceListFragment.mHandler.obtainMessage();
			msg.what = mDeviceListFragment.MSG_UPDATE_UI;
			mDeviceListFragment.mHandler.sendMessage(msg);
		}       
	}
	/**
	 * Asks the SDK for the latest app version and update address. If the version is a number
	 * greater than Constant.APK_VERSION, a dialog offers to open the address. If the address is
	 * not empty, three branding images are fetched from the same folder on a worker thread. A
	 * non-numeric value on either side of the comparison throws NumberFormatException, which shows
	 * a version error toast and skips the image step.
	 */
	private void checkUpdate(){
        mAppVersionUrl = new AppVersionUrl();
        
        Constant.mCuSdk.GetAppVersion(mAppVersionUrl);
        Log.d(TAG,"checkUpdate() : m_appVersion = " + mAppVersionUrl.m_appVersion
            + ", m_appUpdateUrl = " + mAppVersionUrl.m_appUpdateUrl + ", Constant.APK_VERSION = " + Constant.APK_VERSION);
        
    	try {
	        // Example: a server version of 12 against an APK_VERSION of 11 shows the dialog, while
	        // 11 against 11 does not. A null or empty version skips the comparison without parsing
	        // anything.
	        if(mAppVersionUrl.m_appVersion != null && !"".equals(mAppVersionUrl.m_appVersion)
	        		&& Integer.parseInt(mAppVersionUrl.m_appVersion) > Integer.parseInt(Constant.APK_VERSION) ) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setTitle(R.string.update_title);
	        	builder.setMessage(R.string.update_message);
	
	        	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        		@Override
	        		public void onClick(DialogInterface dialog, int which) {
	        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAppVersionUrl.m_appUpdateUrl));
	        			startActivity(intent);
	        			dialog.cancel();
	        		}
	        	});
	        	builder.setNegativeButton(android.R.string.cancel, null);
	        	builder.show();
	        }

	        if(!"".equals(mAppVersionUrl.m_appUpdateUrl)) {
	        	String subString = getHeadSubString(mAppVersionUrl.m_appUpdateUrl);
	        	Log.d(TAG, "checkUpdate() : subString = " + subString);
	        	
	        	// The three image names are appended to the address folder that getHeadSubString
	        	// returns, which ends in a slash.
	        	final String companyUrl = subString + "company.png";
	        	final String nameUrl = subString + "name.png";
	        	final String logoUrl = subString + "login_logo.png";
	        	// Load and save the images on a background thread
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The bitmap fields are reset so a failure cannot leave images from an
						// earlier run. Loading stops at the first exception, and the images not
						// yet loaded stay null.
						companyBmp = null;
						nameBmp = null;
						logoBmp = null;
						try {
							companyBmp = loadImageFromUrl(companyUrl);
							nameBmp = loadImageFromUrl(nameUrl);
							logoBmp = loadImageFromUrl(logoUrl);
						} catch (Exception e) {
							Log.d(TAG, "checkUpdate() : e = " + e);
						}
			        	Log.d(TAG, "checkUpdate() : companyBmp = " + companyBmp
			        		+ ", nameBmp = " + nameBmp + ", logoBmp = " + logoBmp);
			        	// The images are stored only as a full set: if any one is missing, all
			        	// three preference keys are set to empty strings instead.
			        	if(companyBmp != null && nameBmp != null && logoBmp != null) {
			        		saveImage(companyBmp, 1);
			        		saveImage(nameBmp, 2);
			        		saveImage(logoBmp, 3);
			        	} else {
			        		SharedPreferences preferences = getSharedPreferences("iPhoenix", MODE_PRIVATE);
			        		SharedPreferences.Editor editor = preferences.edit();

			        		editor.putString("imageCompany", "");
			        		editor.putString("imageName", "");
			        		editor.putString("imageLogo", "");

			        		editor.commit();
			        	}
					}
	        	}).start();
	        }
    	} catch (NumberFormatException exception) {
    		Toast.makeText(this, getResources().getString(R.string.version_error), Toast.LENGTH_SHORT).show();
    	}
	}
	
	/**
	 * Returns the text up to and including the last slash. With no slash, lastIndexOf gives -1 and
	 * the result is empty.
	 */
	private String getHeadSubString(String string) {
		int subStrLen = string.lastIndexOf("/");
		Log.d(TAG, "getHeadSubString() : subStrLen = " + subStrLen);
		return string.substring(0, subStrLen + 1);
	}
	
	/**
	 * Downloads url with a blocking GET and decodes the body as a bitmap. A non-200 status, a null
	 * entity or a body that BitmapFactory cannot decode gives null. Network errors are thrown to
	 * the caller, which here runs this on a worker thread.
	 */
	public Bitmap loadImageFromUrl(String url) throws Exception{
		Log.d(TAG, "loadImageFromUrl() : url = " + url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);
		HttpResponse getResponse = httpClient.execute(getRequest);
		final int statusCode = getResponse.getStatusLine().getStatusCode();
		Bitmap bm = null;

		if (statusCode != HttpStatus.SC_OK) {
			Log.e(TAG, "loadImageFromUrl() : URL failed, statusCode = " + statusCode);
			httpClient.getConnectionManager().shutdown();
			return null;
		}

		HttpEntity getResponseEntity = getResponse.getEntity();
		if(getResponseEntity != null){
			InputStream in;
			byte [] buff = new byte [1024];
			int readBytes;
			int count;
			byte [] imageArray = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			in = null;
			
			try {
				count = 0;
				
				in = getResponseEntity.getContent();
				
				// The body is copied into memory in 1 KB reads; count only records how many reads
				// there were.
				while((readBytes = in.read(buff)) != -1) {
					Log.d(TAG, "loadImageFromUrl() : readBytes = " + readBytes);
					baos.write(buff, 0, readBytes);
					
					count++;
				}
				
				Log.d(TAG, "loadImageFromUrl() : count = " + count);
			} finally {
				if (baos != null) {
					baos.close();
				}
				if (in!= null) {
					in.close();
				}
			}
			
			imageArray = baos.toByteArray();
			Log.d(TAG, "loadImageFromUrl() : imageArray.length = " + imageArray.length);
			bm = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
		} else {
			Log.e(TAG, "loadImageFromUrl() : HttpEntity is null");
		}
		httpClient.getConnectionManager().shutdown();
		
		return bm;
	}
	
	/**
	 * Compresses bmp to PNG, Base64-encodes it and stores it under one preference key chosen by
	 * mode: 1 for company, 2 for name, 3 for logo. Any other mode stores nothing but still
	 * commits. Failures are only printed.
	 */
	public void saveImage(Bitmap bmp, int mode) {
		ByteArrayOutputStream baos = null;
		try {			
			SharedPreferences preferences = getSharedPreferences("iPhoenix", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			baos = new ByteArrayOutputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			byte[] b = out.toByteArray();
			Log.d(TAG, "saveImage() : b.length = " + b.length);
			// Base64.DEFAULT output is wrapped with line breaks, so whatever reads these
			// preferences must decode that form.
			String imgBase64 = Base64.encodeToString(b, Base64.DEFAULT);

			switch (mode) {
			case 1:
				editor.putString("imageCompany", imgBase64);
				break;
			case 2:
				editor.putString("imageName", imgBase64);
				break;
			case 3:
				editor.putString("imageLogo", imgBase64);
				break;
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes each slot that holds SDK info into the old list table as a selected row, then marks
	 * the matching device and channel rows in the list table as selected. Empty slots are skipped.
	 * A serialization failure leaves body null, but the row is still inserted.
	 * checkDatabaseForReload reads these rows back on the next start.
	 */
	private void savePlayListData(){
		for(int index = 0;index<Constant.MAX_VIDEO_SOURCE;index++){
			DeviceInfo di = Constant.sSelectedDevices[index].getVideoSrcInfoSDK();
			if(di != null) {
				byte [] vsData= null;
				try {
					vsData = Constant.getBytesFromObject(di);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ContentValues values = new ContentValues();
				values.put("deviceid", Constant.EncodeString(Constant.sSelectedDevices[index].deviceId));
				values.put("index_of_device", Constant.sSelectedDevices[index].mIndex);
				values.put("name", Constant.sSelectedDevices[index].mDisplayName);
				values.put("selected", 1);
				values.put("vstype",Integer.toString(di.nDevCap));
				values.put("channel",Integer.toString(Constant.sSelectedDevices[index].mChannel));
				values.put("body", vsData);
				// This second put replaces the earlier deviceid value, so the stored id is the one
				// taken from the slot's SDK info.
				values.put("deviceid", Constant.EncodeString(di.deviceID));
				values.put("type", String.valueOf(DeviceDatabaseHelper.DEVICE_TYPE_IPC));
				mContext.getContentResolver().insert(DeviceDatabaseHelper.ListItemColumnsOld.CONTENT_URI, values);
				
				// Every list row with the same encoded device id and channel is marked, which can
				// be more than one row.
				String selection = "deviceid =? AND channel =? ";
				Cursor cursor = mContext.getContentResolver().query(
						DeviceDatabaseHelper.ListItemColumns.CONTENT_URI, null,
						selection, new String[] { Constant.EncodeString(di.deviceID), Integer.toString(Constant.sSelectedDevices[index].mChannel)}, null);
				
				if (cursor != null) {
					while (cursor.moveToNext()) {
						ContentValues values1 = new ContentValues();
						values1.clear();
						values1.put("selected", true);
						mContext.getContentResolver().update(
								DeviceDatabaseHelper.ListItemColumns.CONTENT_URI,
								values1,
								"_id =?",
								new String[] { Integer.toString(cursor
										.getInt(cursor
												.getColumnIndexOrThrow("_id"))) });
					}
					cursor.close();
				}
			}
		}
	}
	
	/**
	 * Reads one SDK event into an EventInfo, with work id 0, and dispatches on its work type;
	 * m_dwWorkID is matched against the play ids of the windows. Work types without a case are
	 * ignored. Runs on the main thread through MSG_UI_REFRESH_FROM_CALLBACK.
	 */
	public void handleSdkCallback() {
		
		int[] iWorkID = new int[1];
		iWorkID[0] = 0;
		int video_source_index = -1;
		EventInfo mEventInfo = new EventInfo();
		Log.d(TAG, "handleSdkCallback() before");
		
		IPhoenixSDKEx.JSetMsgEventCB(iWorkID, mEventInfo);
		Log.d(TAG, "handleSdkCallback() : m_emWork = " + mEventInfo.m_emWork
				+ ", m_dwErrorCode = " + mEventInfo.m_dwErrorCode
				+ ", m_dwWorkID = " + mEventInfo.m_dwWorkID);
		switch (mEventInfo.m_emWork) {
		 case 5:
			 // Only failures are reported. The toast appears only while logged in, and it names
			 // the source only when that slot still holds SDK info. The window found by play id is
			 // then marked as failed.
			 if(mEventInfo.m_dwErrorCode != 0) {
				String videoSourceName = "";
				// The failing window is found by play id. Its source slot is four per page plus the
				// window index.
				for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
					if (LivePreviewFragment.mContainers[windowIndex].getPlayId() == mEventInfo.m_dwWorkID) {
						video_source_index = windowIndex;
						// Example: page 2, window 1 reads slot 2 * 4 + 1 = 9.
						if(Constant.sSelectedDevices[LivePreviewFragment.mPage * 4 + video_source_index].getVideoSrcInfoSDK() != null){
							videoSourceName = Constant.sSelectedDevices[LivePreviewFragment.mPage * 4 + video_source_index].mDisplayName;
						}
						break;
					}
				}
				Log.d(TAG, "handleSdkCallback() : Constant.isLogIn = " + Constant.isLogIn);
				if(Constant.isLogIn) {
					videoSourceName = videoSourceName + " : ";
					String str = String.format(
							getResources().getString(R.string.preview_failed),
							videoSourceName)
							+ ", "
							+ mEventInfo.m_dwErrorCode;
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				}
				// -1 means no window holds that play id, so no window is marked failed.
				if (video_source_index != -1) {
					LivePreviewFragment.mContainers[video_source_index]	.onPlayFail();
				}
			 }
			 break;
		 case 6:
			 Log.d(TAG, "handleSdkCallback(WORKTYPE_RECVKEYFRAME) : m_dwWorkID = " + mEventInfo.m_dwWorkID);
			 // Every window whose play id matches gets the key-frame handling; the loop does not
			 // stop at the first match.
			 for(int i =0; i<4; i++){
				 if(LivePreviewFragment.mContainers[i].getPlayId() == mEventInfo.m_dwWorkID) {
					 LivePreviewFragment.mContainers[i].dealKeyFrameSuccess();
				 }
			 }
			 break;
		 case 11:

			 // A user-requested capture with error 0 is added to the media store, passed to the
			 // media scanner, and offered in a dialog that opens it as an image; an error shows a
			 // toast instead. The capture flag is cleared either way. Without a user request, a
			 // successful capture is only decoded and shown in the drag view.
			 if(mLivePreviewFragment.isCaptureClicked) {
	    			if(mEventInfo.m_dwErrorCode == 0) {
	    				ContentResolver cr = mContext.getContentResolver();
	    				
	    				File file = new File(mLivePreviewFragment.SDPath);
	    				
	    				ContentValues values = Constant.getImageContentValues(mContext, file, System.currentTimeMillis());
	    				
	    				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    				
	    				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    				final Uri contentUri = Uri.fromFile(file);
	    				mediaScanIntent.setData(contentUri);
	    				sendBroadcast(mediaScanIntent);
	    				
	    				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    				builder.setTitle(R.string.check_capture);
	    				builder.setMessage(mLivePreviewFragment.SDPath);
	    				builder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
	    					@Override
	    					public void onClick(DialogInterface dialog, int which) {
	    					        Intent intent = new Intent(Intent.ACTION_VIEW);
	    					        intent.addCategory(Intent.CATEGORY_DEFAULT);
	    					        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					        intent.setDataAndType(contentUri, "image/*");
	    					
	    					        startActivity(intent);
	    						dialog.cancel();
	    					}
	    				});
	    				builder.setNegativeButton(android.R.string.cancel, null);
	    				builder.show();
	    			} else {
	    				Toast.makeText(this, getString(R.string.capture_failed), Toast.LENGTH_SHORT).show();
	    			}
	    			mLivePreviewFragment.isCaptureClicked = false;
				} else {
					if(mEventInfo.m_dwErrorCode == 0) {
						int halfWidth = screenWidth / 2;
						int halfHeight = screenHeight / 2;
						int longSide = (halfWidth > halfHeight ? halfWidth : halfHeight);
						int thumnail = longSide * 13 / 16;
						Bitmap bmp = BitmapFactory.decodeFile(mLivePreviewFragment.SDPath);
						Log.d(TAG, "handleSdkCallback() : bmp = " + bmp);
						if(bmp != null) {
							mLivePreviewFragment.mDragView.setImageBitmap(bmp);
							mLivePreviewFragment.mDragView.setVisibility(View.VISIBLE);

						}

					}
				}
			 break;
		 case 12:
			 // The search-result error code goes to the live fragment as arg1.
			 Message msg1 = mLivePreviewFragment.mHandler.obtainMessage(LivePreviewFragment.MSG_SDK_EVENT_CALLBACK_SEARCHREC);
			 msg1.arg1 = mEventInfo.m_dwErrorCode;
			 mLivePreviewFragment.mHandler.sendMessage(msg1);
			 break;
		 case 13:
			 // m_dwReserve1 is passed to the timeline unchanged.
			 mLivePreviewFragment.updateTimeOnTimeLine(mEventInfo.m_dwReserve1);
			 break;
		 case 15:
			 // Only in record mode: record playback is stopped and restarted at the time in
			 // m_dwReserve2, which is read as seconds since the epoch.
			 if (Constant.sRecordReviewOn) {
				 LivePreviewFragment.stopRecordPlay(false);
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				 int time = mEventInfo.m_dwReserve2;
				 // Multiplying by 1000L widens to long before scaling to milliseconds, so a large
				 // second count cannot overflow an int. The formatted text uses the default time
				 // zone and is split by position: 0 to 4 year, 4 to 6 month, 6 to 8 day, 8 to 10
				 // hour, 10 to 12 minute, 12 to 14 second.
				 String sStarttime = sdf.format(new Date(time*1000L));
				
				 DateObject obj = new DateObject();
				 obj.year=Integer.parseInt(sStarttime.substring(0, 4));
		    	 obj.month=Integer.parseInt(sStarttime.substring(4, 6)) ;
		    	 obj.day=Integer.parseInt(sStarttime.substring(6, 8));
		    	 obj.hour=Integer.parseInt(sStarttime.substring(8, 10));
		    	 obj.minute=Integer.parseInt(sStarttime.substring(10, 12));
		    	 obj.second=Integer.parseInt(sStarttime.substring(12, 14));
		    	 //Start later for 1 second to receive valid stream data to avoid green screen.
			     obj.second +=1;
		    	 mLivePreviewFragment.startRecordPlay(Constant.taskId, obj);
			 }
			 break;
		 // A heartbeat error runs the same teardown as MSG_UI_LOG_OUT, and also queues closing the
		 // menu and resetting record mode.
		 case 16: {
				Toast.makeText(this, getResources().getString(R.string.heart_beat_error), Toast.LENGTH_SHORT).show();
				switchContent(mMainFragment, mLoginFragment);
				SlidingMenu slidingMenu = getSlidingMenu();
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.toggle(false);
				}
				
				mLivePreviewFragment.onLogout(this);
				Constant.sRecordReviewOn = false;
				mLivePreviewFragment.restoreStartButton();
				mDeviceListFragment.onLogout();
				Constant.sRecordReviewOn = false;
				mHandler.sendEmptyMessage(Constant.MSG_UI_CLOSE_SLIDE_MENU);
				mHandler.sendEmptyMessage(Constant.MSG_UI_REVIEW_LIVE);
				mLivePreviewFragment.resetSelectWindow();
				Constant.mCuSdk.Logout();
				DeviceDatabaseHelper.clearDeviceTable(mContext);
				DeviceDatabaseHelper.clearPlayListData(mContext);
				Constant.isLogIn=false;
			}
			 break;
		 case 23:{
			 LogEx.d(1, TAG, "handleSdkCallback() : SEARCHRESULT Done: " + mEventInfo.m_dwReserve1 + ", taskid: " + mEventInfo.m_dwWorkID);
			 // arg1 carries m_dwReserve1, arg2 the work id, and obj the error code boxed as an
			 // Integer.
			 Message msgs = mDeviceListFragment.mHandler.obtainMessage(DeviceListFragment.MSG_SEARCH_DONE, mEventInfo.m_dwReserve1, mEventInfo.m_dwWorkID, mEventInfo.m_dwErrorCode);
			 msgs.sendToTarget();
		 	} break;
		 case 24:
			 // The work id goes to the live fragment as arg1 and the error code as arg2.
			 Message msg = mLivePreviewFragment.mHandler.obtainMessage(LivePreviewFragment.MSG_SDK_EVENT_MVCPLAYDISCONNECTED, mEventInfo.m_dwWorkID, mEventInfo.m_dwErrorCode);
			 msg.sendToTarget();
			 break;
		 default:
			 break;
		}
	}
	
	/**
	 * Applies only to SDK module type 2. When the current tree id differs from mVisionId, as it
	 * does after mVisionId is nulled at login, the device list is reset to the tree root, the
	 * device table is cleared and the SDK selects the new tree. The id is then cached, so later
	 * visits with the same tree skip all of this.
	 */
	private void checkVisionId(){
		if(Constant.sSDKModualType == 2) {
			DeviceTree devTree = Constant.GetVisionInfo(this);
			String visionId = devTree.getTreeID();
			if(!visionId.equals(mVisionId)){
				Constant.sCurrentFolder=devTree.getRootId();
				mDeviceListFragment.onLogout();
				mDeviceListFragment.setRootId(devTree.getRootId());
				DeviceDatabaseHelper.clearDeviceTable(mContext);
				int[] err = {0};
				LogEx.d(1, TAG, "SelectDeviceTreeID from " + mVisionId + " to " + visionId);
				Constant.mCuSdk.SelectDeviceTreeID(visionId, err);
				mVisionId = visionId;
			}
		}
	}	
}
