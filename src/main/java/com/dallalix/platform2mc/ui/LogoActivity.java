/*
 * Shows a splash screen, then opens MainActivity in one of two start modes. First it decodes two
 * optional Base64 images stored in the "iPhoenix" preferences into the two ImageViews and reads
 * the saved decoder flag. If auto-login is enabled and a user name is stored, a LoginTask logs in
 * on a background thread while a 2000 ms delayed MSG_ENTER waits. The handler then polls every 500
 * ms until onPostExecute sets mLoginStatus, and opens MainActivity in live-preview mode on success
 * or login mode otherwise. Without auto-login it goes straight to login mode once the delay ends.
 */
package com.dallalix.platform2mc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.cusdk.LoginInfo;
import com.dallalix.platform2mc.cusdk.LoginResult;
import com.dallalix.platform2mc.ntv.IPhoenixSDK;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class LogoActivity extends Activity {

	private final int MSG_ENTER = 0;
	private final int DELAY_TIME = 2000;
	
	private Context mContext;
	private static ImageView mFactory = null;
	private static ImageView mLogo = null;
	private String TAG = "[IPhoenix][LogoActivity]";
	private boolean mWaitForLogin = false;
	/**
	 * Three states shared by LoginTask.onPostExecute and mHandler, both on the main thread: -1
	 * means no result yet, 0 means success, 1 means failure; it is reset to -1 once the activity
	 * leaves.
	 */
	private int mLoginStatus = -1;

	/**
	 * Static copies of the stored credentials, set in onCreate and copied into Constant by
	 * LoginTask when the login succeeds.
	 */
	private static String username = "";
	private static String password = "";
	private static String server = "";

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent mainIntent;
			switch (msg.what) {
			case MSG_ENTER:
				// The auto-login path only leaves once a result exists; while mLoginStatus is
				// still -1 the handler re-posts itself every 500 ms instead of blocking the UI.
				if (mWaitForLogin == true) {
					if (mLoginStatus == 0) {
						mainIntent = new Intent(LogoActivity.this, MainActivity.class);
						mainIntent.putExtra("StartMode", Constant.MAINACTIVITY_START_MODE_LIVE_PREVIEW);
						startActivity(mainIntent);
						LogoActivity.this.finish();
						mLoginStatus = -1;
					} else if (mLoginStatus == 1) {
						mainIntent = new Intent(LogoActivity.this, MainActivity.class);
						mainIntent.putExtra("StartMode", Constant.MAINACTIVITY_START_MODE_LOGIN);
						startActivity(mainIntent);
						LogoActivity.this.finish();
						mLoginStatus = -1;
					} else {
						// login still running, check again later
						mHandler.sendEmptyMessageDelayed(MSG_ENTER, 500);
					}
				} else {
					// Without auto-login, the user always lands on the login screen after the
					// splash delay.
					mainIntent = new Intent(LogoActivity.this, MainActivity.class);
					mainIntent.putExtra("StartMode", Constant.MAINACTIVITY_START_MODE_LOGIN);
					startActivity(mainIntent);
					LogoActivity.this.finish();
					mLoginStatus = -1;
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_logo);
		mFactory = (ImageView) findViewById(R.id.factory);
		mLogo = (ImageView) findViewById(R.id.logo);
		readImage();
		SharedPreferences preference = getSharedPreferences("iPhoenix", MODE_PRIVATE);
		Constant.sSoftDecoder = preference.getBoolean("SoftDecoder", true);
		boolean autoLogin = preference.getBoolean("AutoLogin", false);
		// Auto-login needs both the flag and a stored user name; the password and server fall back
		// to empty strings and the module type to 2 when they are missing.
		if ((autoLogin == true) && preference.contains("UserName")) {
			LogEx.d(1, TAG, "AutoLogIn");
			LoginInfo li = new LoginInfo();
			li.mUserName = preference.getString("UserName", "");
			li.mPassWord = preference.getString("PassWord", "");
			li.mServer = preference.getString("Server", "");
			li.mModualType = preference.getInt("ModualType", 2);

			username = li.mUserName;
			password = li.mPassWord;
			server = li.mServer;

			mWaitForLogin = true;
			// The splash is shown for at least 2000 ms even when the login finishes sooner,
			// because the first MSG_ENTER check happens only then.
			mHandler.sendEmptyMessageDelayed(MSG_ENTER, DELAY_TIME);
			LoginTask lt = new LoginTask();
			lt.execute(li);
		} else {
			mWaitForLogin = false;
			mHandler.sendEmptyMessageDelayed(MSG_ENTER, DELAY_TIME);
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		Constant.CheckForceQuit(this);
	}

	class LoginTask extends AsyncTask<LoginInfo, Void, LoginResult> {

		LoginInfo mLi;
		IPhoenixSDK mCuSdk;

		@Override
		protected LoginResult doInBackground(LoginInfo... args) {
			LoginResult r = new LoginResult();
			// With no argument, it returns ER_WRONG_PARAMS without touching the SDK.
			if (args.length == 0) {
				r.mErrorType = LoginResult.ER_WRONG_PARAMS;
				return r;
			}

			LoginInfo li = args[0];

			// One-element array used as an out parameter, so the SDK call can report an error code
			// alongside its boolean result.
			int[] errorCode = { 0 };

			Constant.sCurrentFolder = "";

			// The SDK module is only re-selected when the stored type differs from the one
			// currently active, and the new type is remembered in Constant.
			if (li.mModualType != Constant.sSDKModualType) {
				Constant.sSDKModualType = li.mModualType;
				Constant.mCuSdk.ModualSelect(Constant.sSDKModualType, 3, 1);
			}

			// A blocking SDK call, which is why it runs in doInBackground rather than on the UI
			// thread.
			r.mIsSuccess = Constant.mCuSdk.LogIn(
					li.mUserName, li.mPassWord, li.mServer, Constant.ANDROID_PHONE,
					errorCode);
			r.errorCode = errorCode[0];
			if (r.mIsSuccess == true) {
				// save account info
				Constant.username = username;
				Constant.password = password;
				Constant.server = server;
			}
			return r;
		}

		@Override
		protected void onPostExecute(LoginResult r) {
			if (r != null) {
				if (r.mIsSuccess == true) // login success
				{
					Constant.isLogIn = true;
					mLoginStatus = 0;
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.login_failed), Toast.LENGTH_SHORT).show();

					// Only an mErrorType of 2 adds a second toast after the generic failure
					// message.
					switch (r.mErrorType) {
					case 2:
						Toast.makeText(mContext, mContext.getString(R.string.connect_server_fail), Toast.LENGTH_SHORT).show();
						break;
					}
					mLoginStatus = 1;
				}
			} else {
				// A null result counts as a failure, so the polling handler still leaves for the
				// login screen.
				mLoginStatus = 1;
				LogEx.e(2, TAG, "unknow error!");
			}
		}

	}

	/**
	 * The back key finishes the splash and is consumed; every other key goes to the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean ret = true;
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			LogEx.v(1, TAG, "KEYCODE_BACK");
			finish();
		} else
			ret = super.onKeyDown(keyCoder, event);
		return ret;
	}

	/**
	 * A view is only filled and resized when its decoded bytes are non-empty, so a missing
	 * preference leaves the layout's own image and size.
	 */
	private void readImage() {

		ByteArrayInputStream is = null;
		ByteArrayInputStream is1 = null;
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		try {
			SharedPreferences preferences = getSharedPreferences("iPhoenix", MODE_PRIVATE);
			String imgbase64_factory = preferences.getString("imageCompany", "");
			byte[] imgbyteFactory = Base64.decode(imgbase64_factory.getBytes(), Base64.DEFAULT);
			is1 = new ByteArrayInputStream(imgbyteFactory);

			if (imgbyteFactory.length > 0) {

				mFactory.setImageDrawable(Drawable.createFromStream(is1, "imageCompany"));
				LinearLayout.LayoutParams laParamsFactory = (LinearLayout.LayoutParams) mFactory.getLayoutParams();
				// The company image takes a third of the screen width at a 6:1 aspect ratio, e.g.
				// a 1080 px screen gives 360 x 60.
				laParamsFactory.width = screenWidth / 3;
				laParamsFactory.height = laParamsFactory.width / 6;
				mFactory.setLayoutParams(laParamsFactory);
			}

			String imgbase64_logo = preferences.getString("imageName", "");
			byte[] imgbyteLogo = Base64.decode(imgbase64_logo.getBytes(), Base64.DEFAULT);
			is = new ByteArrayInputStream(imgbyteLogo);

			if (imgbyteLogo.length > 0) {

				mLogo.setImageDrawable(Drawable.createFromStream(is, "imageName"));
				LinearLayout.LayoutParams laParamsLogo = (LinearLayout.LayoutParams) mLogo.getLayoutParams();
				// The logo takes 70% of the screen width at a 0.4 height ratio, e.g. 1080 px gives
				// 756 x 302.
				laParamsLogo.width = (int) (screenWidth * 0.7);
				laParamsLogo.height = (int) (laParamsLogo.width * 0.4);
				mLogo.setLayoutParams(laParamsLogo);
			}

		} catch (Exception e) {
			// Base64.decode throws IllegalArgumentException on malformed input; the exception is
			// only printed and the splash continues.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (is1 != null) {
				try {
					is1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
