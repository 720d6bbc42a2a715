/*
 * Shows the logged-in user's name and server, with a back title button, a link to the score screen
 * and a logout button. The name and server come from the "iPhoenix" preferences and fall back to
 * Constant values when the stored value is missing or empty. Logout opens MainActivity with the
 * log_out extra set to true and closes this screen.
 */
package com.dallalix.platform2mc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.utils.Constant;

/**
 * User information
 */
public class UserActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[IPhoenix][UserActivity]";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		View view = findViewById(R.id.goto_mark);
		view.setOnClickListener(this);

		view = findViewById(R.id.log_out);
		view.setOnClickListener(this);
		
		updateTitle();
		
		// get user name and vision server from preference
        SharedPreferences pref = getSharedPreferences("iPhoenix", MODE_PRIVATE);
        // An absent key and an empty string both give "", so either case falls back to
        // Constant.username.
        String usernameString = pref.getString("UserName", ""); 
        if (usernameString.equals("")) {
        	usernameString = Constant.username;
		}	
        String serverString = pref.getString("Server", "");
        if (serverString.equals("")) {
        	serverString = Constant.server;
		}	
	        

	        TextView tvUser = (TextView) findViewById(R.id.user_name);
		tvUser.setText(usernameString); 

	        TextView tvIP = (TextView) findViewById(R.id.ip);
		tvIP.setText(serverString); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when another screen covers this one.
		Constant.CheckForceQuit(this);
	}
	
	private void updateTitle() {
		TextView leftButton = (TextView)findViewById(R.id.title_left_button);
		leftButton.setBackgroundResource(R.drawable.style_title_back);
		leftButton.setOnClickListener(this);
		
		// 隐藏右按钮
		TextView rightButton = (TextView) findViewById(R.id.title_right_button);
		rightButton.setVisibility(View.GONE);
		
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(R.string.user_title);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
			
		case R.id.goto_mark:
			// The score screen opens on top; this screen stays open below it.
			Intent intent = new Intent(UserActivity.this, ScoreActivity.class);
			startActivity(intent);
			break;
			
		case R.id.log_out:
			intent = new Intent(UserActivity.this, MainActivity.class);
			intent.putExtra("log_out", true);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so back from MainActivity does
			// not return here.
			finish();
			break;
		}	
	}
}
