/*
 * Slide-menu fragment whose item clicks either start an activity or post a Constant.MSG_UI_*
 * message to a Handler supplied by the host activity, which carries out the navigation.
 * setActivityHandler must be called before any click, because onClick uses mActivityHandler
 * without a null check. deliveryActivityInstant must be called before checkPlatformVersion can do
 * anything. The user label shows the stored user name, falling back to Constant.username.
 */
package com.dallalix.platform2mc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.utils.Constant;

public class NavigationFragment extends BaseFragment implements
		View.OnClickListener {
	
	private static final String TAG = "[IPhoenix][NavigationFragment]";
	private Handler mActivityHandler;
	private MainActivity mMainActivity;
	/**
	 * Static, so it refers to the label from the most recent onCreateView and other classes can
	 * update it.
	 */
	public static TextView userIcon;
	public void setActivityHandler( Handler h ) {
		mActivityHandler = h;
	}
	
	public void deliveryActivityInstant( MainActivity ma ) {
		mMainActivity = ma;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_navigation, container,
				false);
		View logout_area = view.findViewById(R.id.log_out_btn);
		View change_pwd = view.findViewById(R.id.change_pwd_btn);
		logout_area.setOnClickListener( this );
		change_pwd.setOnClickListener( this );
		View liveButton = view.findViewById(R.id.navigation_live);
		liveButton.setOnClickListener( this );
		userIcon = (TextView) view.findViewById(R.id.user_icon);
		userIcon.setOnClickListener( this );
		
		View reviewRecord = view.findViewById(R.id.review_record);
		reviewRecord.setOnClickListener( this );
		
		View uploadList = view.findViewById(R.id.upload_list);
		uploadList.setOnClickListener( this );
		
		View settings = view.findViewById(R.id.settings);
		settings.setOnClickListener( this );
		
		// An empty or absent stored name falls back to the name kept in Constant by a successful
		// login.
		SharedPreferences preference = getActivity().getSharedPreferences("iPhoenix", Context.MODE_PRIVATE);
		String userName = preference.getString( "UserName", "");
		if ( userName.equals("") ) {
			userName = Constant.username;
		}
		Log.d(TAG, "onCreateView() : userName = " + userName);
		userIcon.setText(userName);
		return view;
	}

	/**
	 * Module type 2 shows playback and change-password; any other type hides playback and removes
	 * change-password entirely (GONE frees its space, INVISIBLE keeps it). The upload list is
	 * invisible in both branches. Views are looked up through the activity, so this fragment's
	 * view must already be attached.
	 */
	public void checkPlatformVersion() {
		if ( mMainActivity != null ) {
			if ( Constant.sSDKModualType == 2 ) {
				View view = mMainActivity.findViewById( R.id.review_record );
				view.setVisibility( View.VISIBLE );
				
				view = mMainActivity.findViewById( R.id.upload_list );
				view.setVisibility( View.INVISIBLE );
				
				mMainActivity.findViewById(R.id.change_pwd_btn).setVisibility( View.VISIBLE );
			}
			else {
				View view = mMainActivity.findViewById( R.id.review_record );
				view.setVisibility( View.INVISIBLE );
				
				view = mMainActivity.findViewById( R.id.upload_list );
				view.setVisibility( View.INVISIBLE );
				
				mMainActivity.findViewById(R.id.change_pwd_btn).setVisibility( View.GONE );
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		
		// Items that open another activity also send MSG_UI_CLOSE_SLIDE_MENU after starting it.
		Intent intent;
		int id = v.getId();
		switch (id) {
		case R.id.user_icon:
			intent = new Intent(getActivity(),
					UserActivity.class);
			getActivity().startActivity(intent);
			mActivityHandler.sendEmptyMessage( Constant.MSG_UI_CLOSE_SLIDE_MENU );
			break;
		case R.id.log_out_btn:
			// Log-out, live, playback and upload items only post a message; the activity's handler
			// carries out the action.
			mActivityHandler.sendEmptyMessage( Constant.MSG_UI_LOG_OUT );
			break;
		case R.id.navigation_live:
			mActivityHandler.sendEmptyMessage( Constant.MSG_UI_NAV_REAL );
			break;
		case R.id.settings:
			intent = new Intent(getActivity(),
					SettingsActivity.class);
			getActivity().startActivity(intent);
			mActivityHandler.sendEmptyMessage( Constant.MSG_UI_CLOSE_SLIDE_MENU );
			break;
		case R.id.review_record:
			mActivityHandler.sendEmptyMessage( Constant.MSG_UI_NAV_PLAYBACK );
			break;
		case R.id.upload_list:
			mActivityHandler.sendEmptyMessage( Constant.MSG_UI_UPLOAD_LIST );
			break;
		case R.id.change_pwd_btn:
			intent = new Intent(getActivity(), ChangePasswordActivity.class);
			getActivity().startActivity(intent);
			mActivityHandler.sendEmptyMessage( Constant.MSG_UI_CLOSE_SLIDE_MENU );
			break;
		}
	}
}
