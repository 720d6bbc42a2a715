/*
 * Runs the login screen: it collects user name, password and server, runs the SDK login on a
 * background AsyncTask, and reports success to the hosting activity's handler. Up to five recent
 * servers are remembered, each with its credentials and module type. They are held in memory in
 * the parallel lists mOldServers and mDatas (the latter shown in a dropdown popup) and in the
 * "iPhoenix" shared preferences under indexed keys. Picking a dropdown entry arrives through
 * handleMessage and fills the fields. setActivityHandler must be called before a login succeeds,
 * because success is signalled only by a message to that handler.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.cusdk.LoginInfo;
import com.dallalix.platform2mc.cusdk.LoginResult;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements Handler.Callback so that the dropdown adapter can post selection messages back
 * through mDropdownHandler.
 */
public class LoginFragment extends BaseFragment implements Handler.Callback {
	private final String TAG = "[IPhoenix][LoginFragment]";
	private EditText mEdtUserName;
	private EditText mEdtPassword;
	private Button mBtnLogin;
	private ProgressBar mProgressBar;
	private CheckBox mAutoLogin;
	private EditText mEdtServer;
	private ImageView mLoginLogo;
	private Handler mActivityHandler;
	private PopupWindow mSelectPopupWindow = null;
	private Button mBtIpDropdown;
	private IpDropdownAdpter mDropadapter = null;
	private Handler mDropdownHandler = null;
	/**
	 * mDatas and mOldServers are parallel lists: entry i of mDatas is always the server of entry i
	 * of mOldServers. Every insertion and removal updates both, and the adapter displays mDatas.
	 */
	private ArrayList<String> mDatas = new ArrayList<String>();
	private ArrayList<DataGroup> mOldServers = new ArrayList<DataGroup>();
	private ListView mDropdownListView = null;
	private View mDropdownContent = null;
	/**
	 * Caps the remembered servers and sets how many indexed preference slots loadServers reads.
	 */
	private int mMaxSavedServers = 5;
	private Context mContext = null;

	/**
	 * One remembered server entry; modualType defaults to 2, the same default loadServers uses
	 * when the key is missing.
	 */
	class DataGroup {
		String name = "";
		String password = "";
		String server = "";
		int modualType = 2;
	}

	public void setActivityHandler(Handler handler) {
		mActivityHandler = handler;
	}

	/**
	 * Rebuilds both lists from the preference slots, skipping empty ones, so gaps collapse: if
	 * only slots 0 and 2 hold servers, the lists hold two entries at positions 0 and 1. It needs
	 * mContext, so it runs only after onCreateView assigns it.
	 */
	private void loadServers() {
		mOldServers.clear();
		mDatas.clear();
		SharedPreferences preference = mContext.getSharedPreferences(
				"iPhoenix", Context.MODE_PRIVATE);
		for (int index = 0; index < mMaxSavedServers; index++) {
			DataGroup dg = new DataGroup();
			String server = preference.getString("save_server_" + index, "");
			String name = preference.getString("save_name_" + index, "");
			String password = preference.getString("save_password_" + index,
					"");
			int modualType = preference.getInt("save_modualtype_" + index, 2);
			if (null == server || 0 == server.length()) {
				continue;
			}
			dg.server = server;
			dg.name = name;
			dg.password = password;
			dg.modualType = modualType;
			mOldServers.add(dg);
			mDatas.add(server);
		}
	}

	/**
	 * Moves the server to the front of the recent list, rewrites the slots and refreshes the
	 * dropdown. For example, [A,B,C,D,E] with C saved becomes [C,A,B,D,E]; with a new F saved it
	 * becomes [F,A,B,C,D,E] and is trimmed to [F,A,B,C,D].
	 */
	private void saveToOldServers(String server, String username,
			String password, int modualType) {
		DataGroup dg = new DataGroup();
		dg.server = server;
		dg.name = username;
		dg.password = password;
		dg.modualType = modualType;
		int index = 0;
		for (index = 0; index < mOldServers.size(); index++) {
			// The match ignores case, so "Host" replaces an entry "host"; the break is enough
			// because the list never holds a duplicate.
			if (mOldServers.get(index).server.equalsIgnoreCase(server)) {
				mOldServers.remove(index);
				mDatas.remove(index);
				break;
			}
		}
		mOldServers.add(0, dg);
		mDatas.add(0, server);
		// Only one element was added, so at most one entry needs dropping from the tail.
		if (mOldServers.size() > mMaxSavedServers) {
			mOldServers.remove(mOldServers.size() - 1);
			mDatas.remove(mDatas.size() - 1);
		}
		SharedPreferences preference = mContext.getSharedPreferences(
				"iPhoenix", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preference.edit();
		for (index = 0; index < mOldServers.size(); index++) {
			ed.putString("save_name_" + index, mOldServers.get(index).name);
			ed.putString("save_password_" + index,
					mOldServers.get(index).password);
			ed.putString("save_server_" + index, mOldServers.get(index).server);
			ed.putInt("save_modualtype_" + index,
					mOldServers.get(index).modualType);
		}
		ed.commit();
		// mDropadapter is created in onCreateView, so this must only run after that.
		mDropadapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDropdownHandler = new Handler(this);
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		LogEx.v(1, TAG, "LoginFragment onCreateView");
		// Inflated without a parent because it becomes the popup's content, not part of the
		// fragment's view tree.
		mDropdownContent = inflater.inflate(R.layout.ip_dropdown_content, null);
		mLoginLogo = (ImageView) view.findViewById(R.id.login_logo);
		mEdtUserName = (EditText) view.findViewById(R.id.edt_login_username);
		mEdtPassword = (EditText) view.findViewById(R.id.edt_login_pwd);
		mEdtServer = (EditText) view.findViewById(R.id.edt_login_server);
		mBtnLogin = (Button) view.findViewById(R.id.btn_login);
		mBtIpDropdown = (Button) view.findViewById(R.id.ip_dropdown);
		mDropdownListView = (ListView) mDropdownContent.findViewById(R.id.list);
		// Loaded before the adapter is built; the adapter holds this same mDatas list, so later
		// in-place edits show after notifyDataSetChanged.
		loadServers();

		mDropadapter = new IpDropdownAdpter(getActivity(), mDropdownHandler,
				mDatas);
		mDropdownListView.setAdapter(mDropadapter);

		mBtIpDropdown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is created lazily on the first click, when mEdtServer has been laid
				// out and has a width; later clicks reuse it with that first width.
				if (null == mSelectPopupWindow) {
					mSelectPopupWindow = new PopupWindow(mDropdownContent,
							mEdtServer.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
							true);
					mSelectPopupWindow.setOutsideTouchable(true);

					mSelectPopupWindow.setBackgroundDrawable(mContext
							.getResources().getDrawable(
									R.drawable.style_login_edit));// 设置自定义的bg

					mSelectPopupWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								public void onDismiss() {
									mBtIpDropdown
											.setBackgroundResource(R.drawable.style_ip_select_button_close);
								}
							});
				}
				mBtIpDropdown.setBackgroundResource(R.drawable.style_ip_select_button_open);
				InputMethodManager m = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard so it does not cover the dropdown list.
				m.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mSelectPopupWindow.showAsDropDown(mEdtServer, 0, 0);
			}
		});
		mBtnLogin.setOnClickListener(buttonlistener);

		mAutoLogin = (CheckBox) view.findViewById(R.id.checked_save_password);
		mAutoLogin.setOnCheckedChangeListener(checklistener);

		setButtonEnabled(true);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_login);

		String appName = mContext.getString(R.string.app_name);
		SpannableStringBuilder style = new SpannableStringBuilder(appName);
		style.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置指定位置文字的前景颜色
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		RelativeLayout rl_login = (RelativeLayout) getView().findViewById(
				R.id.rl_login);
		// Clears any earlier animation so the slide-in animation restarts cleanly on every resume.
		rl_login.clearAnimation();

		readImage();
		SharedPreferences preference = getActivity()
				.getSharedPreferences("iPhoenix",
						Context.MODE_PRIVATE);

		boolean autoLogin = preference.getBoolean("AutoLogin", false);
		// If this changes the checkbox state, checklistener fires and writes the same value back
		// to preferences.
		mAutoLogin.setChecked(autoLogin);

		if (autoLogin) {
			// After a login with auto-login off, onPostExecute stores empty strings under these
			// keys. The key still exists, so the fields are filled with empty text.
			if (preference.contains("UserName")) {
				String userName = preference.getString("UserName", "");
				String passWord = preference.getString("PassWord", "");
				String server = preference.getString("Server", "");
				mEdtUserName.setText(userName);
				mEdtPassword.setText(passWord);
				mEdtServer.setText(server);
			}
		}

		Animation rightTrans = AnimationUtils.loadAnimation(getActivity(),
				R.anim.login_translate);
		rl_login.startAnimation(rightTrans);

		// Closes a dropdown that was left open when the screen was left.
		if (null != mSelectPopupWindow) {
			mSelectPopupWindow.dismiss();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Shows progress and disables all inputs before starting the task, so a second login cannot
	 * start meanwhile. onPostExecute re-enables them on every outcome.
	 */
	private void Login() {
		mProgressBar.setVisibility(View.VISIBLE);
		setButtonEnabled(false);
		LoginInfo li = new LoginInfo();
		li.mUserName = mEdtUserName.getText().toString().trim();
		li.mPassWord = mEdtPassword.getText().toString().trim();
		li.mServer = mEdtServer.getText().toString().trim();
		LoginTask lt = new LoginTask();
		lt.execute(li);
	}

	class LoginTask extends AsyncTask<LoginInfo, Void, LoginResult> {
		LoginInfo mLi;

		@Override
		protected LoginResult doInBackground(LoginInfo... params) {
			LoginResult r = new LoginResult();
			if (params.length == 0) {
				r.mErrorType = LoginResult.ER_WRONG_PARAMS;
				return r;
			}
			LoginInfo li = params[0];
			int index = 0;
			boolean findOld = false;
			// For a server already in the recent list, its remembered module type is reused and
			// platform detection is skipped.
			for (index = 0; index < mOldServers.size(); index++) {
				if (li.mServer
						.equalsIgnoreCase(mOldServers.get(index).server)) {
					findOld = true;
					li.mModualType = mOldServers.get(index).modualType;
					break;
				}
			}
			// A one-element array serves as an out parameter for the SDK error code, shared by
			// detection and login.
			int[] errorCode = new int[] { 0 };
			Constant.sCurrentFolder = "";
			if (findOld) {
				// ModualSelect is called only when the type differs from the current one, so
				// repeated logins to the same platform type skip reselection.
				if (li.mModualType != Constant.sSDKModualType) {
					Constant.sSDKModualType = li.mModualType;
					Constant.mCuSdk.ModualSelect(Constant.sSDKModualType, 3, 1);
				}
			} else {
				int platType = Constant.mCuSdk.PlatTypeDetect(li.mServer,
						errorCode);
				// A zero platform type fails the login with error type 2, which onPostExecute maps
				// to the connect-failure toast.
				if (0 == platType) {
					r.mIsSuccess = false;
					r.mErrorType = 2;
					return r;
				}
				if (platType != Constant.sSDKModualType) {
					Constant.sSDKModualType = platType;
					Constant.mCuSdk.ModualSelect(Constant.sSDKModualType, 3, 1);
				}
			}
			r.mIsSuccess = Constant.mCuSdk.LogIn(li.mUserName, li.mPassWord,
					li.mServer, Constant.ANDROID_PHONE, errorCode);
			// The SDK error code is recorded whether or not the login succeeded.
			r.errorCode = errorCode[0];
			return r;
		}

		@Override
		protected void onPostExecute(LoginResult r) {
			if (null != r) {
				if (!r.mIsSuccess) {
					Toast.makeText(mContext,
							mContext.getString(R.string.login_failed),
							Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.INVISIBLE);
					setButtonEnabled(true);
					// Error type 2 adds a second, more specific toast after the generic failure
					// toast.
					switch (r.mErrorType) {
					case 2:

						Toast.makeText(mContext,
								mContext.getString(R.string.connect_server_fail),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} else {
					Constant.mCuSdk.SetMainCtx();
					SharedPreferences preference = mContext
							.getSharedPreferences("iPhoenix",
									Context.MODE_PRIVATE);
					boolean autoLogin = preference.getBoolean("AutoLogin",
							false);
					// This reads the stored auto-login flag, which checklistener keeps in step
					// with the checkbox. When it is off, the saved credentials are blanked but the
					// module type is still stored.
					if (autoLogin) {
						SharedPreferences.Editor ed = preference.edit();
						ed.putString("UserName", mEdtUserName.getText()
								.toString());
						ed.putString("PassWord", mEdtPassword.getText()
								.toString());
						ed.putString("Server", mEdtServer.getText().toString());
						ed.putInt("ModualType", Constant.sSDKModualType);
						ed.commit();
					} else {
						SharedPreferences.Editor ed = preference.edit();
						ed.putString("UserName", "");
						ed.putString("PassWord", "");
						ed.putString("Server", "");
						ed.putInt("ModualType", Constant.sSDKModualType);
						ed.commit();
					}

					Constant.username = mEdtUserName.getText().toString();
					Constant.password = mEdtPassword.getText().toString();
					Constant.server = mEdtServer.getText().toString();
					// The password is kept in the recent list only with auto-login on; otherwise
					// the entry is saved with an empty password.
					saveToOldServers(Constant.server, Constant.username,
							autoLogin ? Constant.password : "", Constant.sSDKModualType);
					Constant.isLogIn = true;
					mProgressBar.setVisibility(View.INVISIBLE);
					setButtonEnabled(true);
					// The hosting activity takes over from here; this needs mActivityHandler set
					// through setActivityHandler.
					mActivityHandler
							.sendEmptyMessage(Constant.MSG_UI_LOGIN_SUCCESS);
				}
			} else {
				mProgressBar.setVisibility(View.INVISIBLE);
				setButtonEnabled(true);
				LogEx.e(2, TAG, "unknow error!");
			}
		}
	}

	private View.OnClickListener buttonlistener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				Login();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The checkbox is included so that auto-login cannot be toggled while a login is running.
	 */
	public void setButtonEnabled(boolean isEnabled) {
		mEdtUserName.setEnabled(isEnabled);
		mEdtPassword.setEnabled(isEnabled);
		mEdtServer.setEnabled(isEnabled);
		mBtnLogin.setEnabled(isEnabled);
		mAutoLogin.setEnabled(isEnabled);
	}

	private CompoundButton.OnCheckedChangeListener checklistener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			SharedPreferences preference = mContext.getSharedPreferences(
					"iPhoenix", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = preference.edit();
			// Written on every toggle, so the choice persists even if no login succeeds.
			ed.putBoolean("AutoLogin", isChecked);
			ed.commit();
		}
	};

	/**
	 * Loads an optional logo stored as Base64 under "imageLogo" and sizes it to the screen: width
	 * is 70% of the screen and height is 40% of that width. For example, a 1080-pixel screen gives
	 * 756 by 302 (302.4 truncated).
	 */
	private void readImage() {
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();

		ByteArrayInputStream bais = null;
		try {
			SharedPreferences preference = getActivity()
					.getSharedPreferences("iPhoenix",
							Context.MODE_PRIVATE);
			String base64Logo = preference.getString("imageLogo", "");

			byte[] base64Bytes = Base64.decode(base64Logo.getBytes(),
					Base64.DEFAULT);
			bais = new ByteArrayInputStream(base64Bytes);

			// When decoding yields no bytes, the layout's own logo and size are left untouched.
			if (base64Bytes.length > 0) {
				mLoginLogo.setImageDrawable(Drawable.createFromStream(bais,
						"imageLogo"));
				FrameLayout.LayoutParams laParamsLoginLogo = (FrameLayout.LayoutParams) mLoginLogo
						.getLayoutParams();

				// 根据屏幕宽度来设置布局大小
				laParamsLoginLogo.width = (int) (screenWidth * 0.7);
				laParamsLoginLogo.height = (int) (laParamsLoginLogo.width * 0.4);

				mLoginLogo.setLayoutParams(laParamsLoginLogo);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 comes from the dropdown adapter. Its "selIndex" indexes mOldServers, which
		// matches the mDatas order shown in the list.
		Bundle data = msg.getData();
		int selIndex = 0;
		switch (msg.what) {
		case 1:
			// an entry of the server dropdown was selected
			selIndex = data.getInt("selIndex");
			mEdtServer.setText(mOldServers.get(selIndex).server);
			mEdtUserName.setText(mOldServers.get(selIndex).name);
			String password = mOldServers.get(selIndex).password;
			mEdtPassword.setText(password);
			// mSelectPopupWindow is non-null here because a selection can only come from the popup
			// once it has been shown.
			mSelectPopupWindow.dismiss();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage also run.
		return false;
	}

}
