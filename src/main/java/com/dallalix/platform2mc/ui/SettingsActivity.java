/*
 * Settings screen that flips the global sSoftDecoder flag and persists it under "SoftDecoder" in
 * the "iPhoenix" preferences, which LogoActivity reads at startup. A vision row opens
 * VisionSelectActivity and shows the current tree name, but only under module type 2. The row is
 * refreshed in onResume, so returning from the selection screen shows the new choice.
 */
package com.dallalix.platform2mc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.struct.DeviceTree;
import com.dallalix.platform2mc.utils.Constant;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "[IPhoenix][SettingsActivity]";
	private Button mSoftDec = null;
	private TextView mVisionText = null;
	private View mVision = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		
		updateTitle();
		
		mSoftDec = (Button) findViewById( R.id.hardwaredec );
		mSoftDec.setOnClickListener( this );
		// The "on" background is shown while sSoftDecoder is false and the "off" one while it is
		// true; onClick repeats the same mapping after a toggle.
		if ( Constant.sSoftDecoder == false ) {
			mSoftDec.setBackgroundResource( R.drawable.style_soft_dec_on_button);			
		}
		else {
			mSoftDec.setBackgroundResource( R.drawable.style_soft_dec_off_button);
		}
		
		mVisionText = (TextView) findViewById( R.id.current_vision );
		
		mVision = findViewById( R.id.vision_setting );
		mVision.setOnClickListener( this );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Constant.CheckForceQuit(this);
	}


	private void updateTitle() {
		TextView leftButton = (TextView)findViewById(R.id.title_left_button);
		leftButton.setBackgroundResource(R.drawable.style_title_back);
		leftButton.setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.settings_nav);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.hardwaredec:
			// The in-memory flag changes first, then commit() writes it synchronously, so the next
			// launch starts with the same value.
			Constant.sSoftDecoder = !Constant.sSoftDecoder;
			SharedPreferences preference = getSharedPreferences("iPhoenix", MODE_PRIVATE);
			SharedPreferences.Editor ed = preference.edit();
			ed.putBoolean("SoftDecoder", Constant.sSoftDecoder);
			ed.commit();
			if ( Constant.sSoftDecoder == false ) {
				mSoftDec.setBackgroundResource( R.drawable.style_soft_dec_on_button);			
			}
			else {
				mSoftDec.setBackgroundResource( R.drawable.style_soft_dec_off_button);
			}
			break;
		case R.id.vision_setting:
			Intent intent = new Intent(this, VisionSelectActivity.class);
			startActivity(intent);  
			break;
		default:
			break;
		}
	}

	/**
	 * onResume runs after onCreate and again after VisionSelectActivity closes, keeping the row
	 * and its text current. Only module type 2 reaches GetVisionInfo; any other type hides the
	 * row.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if ( Constant.sSDKModualType == 2 ) {
			mVision.setVisibility( View.VISIBLE );
			if ( Constant.sSDKModualType == 2 ) {
				mVision.setVisibility( View.VISIBLE );
				DeviceTree devTree = Constant.GetVisionInfo( this );
				mVisionText.setText( devTree.getTreeName() );
			}
			else {
				mVision.setVisibility( View.GONE );
			}
		}
		else {
			mVision.setVisibility( View.GONE );
		}
	}
	
}
