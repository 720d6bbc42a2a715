/*
 * Reads three password fields and checks them in order against Constant.password before calling
 * Constant.mCuSdk.ModifyPassword, and only the first failing check is reported as a toast. On
 * success the new password replaces Constant.password and is saved under PassWord in the iPhoenix
 * preferences only if AutoLogin is on, and the screen closes. onStop calls Constant.CheckForceQuit
 * on every stop.
 */
package com.dallalix.platform2mc.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

/**
 * Changes the logged-in user's password on the platform. The title bar's right button confirms.
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "[IPhoenix][ChangePasswordActivity]";
	private EditText mOldPassword;
	private EditText mNewPassword1;
	private EditText mNewPassword2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		mOldPassword = (EditText) findViewById(R.id.edit_old_password);
		mNewPassword1 = (EditText) findViewById(R.id.edit_new_password1);
		mNewPassword2 = (EditText) findViewById(R.id.edit_new_password2);

		updateTitle();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Constant.CheckForceQuit(this);
	}

	private void updateTitle() {
		TextView leftButton = (TextView) findViewById(R.id.title_left_button);
		leftButton.setBackgroundResource(R.drawable.style_title_back);
		leftButton.setOnClickListener(this);

		TextView rightButton = (TextView) findViewById(R.id.title_right_button);
		rightButton.setBackgroundResource(R.drawable.style_confirm_pwd_button);
		rightButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.change_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		case R.id.title_right_button:
			changePassword();
			break;
		}
	}

	private void changePassword() {
		String oldPassword = mOldPassword.getText().toString();
		String newPassword1 = mNewPassword1.getText().toString();
		String newPassword2 = mNewPassword2.getText().toString();
		int msgId;
		// The checks run in this order, so a wrong old password is reported even when the two new
		// entries also differ. Only a zero-length new password counts as invalid, and nothing is
		// trimmed.
		if (!oldPassword.equals(Constant.password)) {
			msgId = R.string.wrong_password;
		} else if (newPassword1.length() == 0) {
			msgId = R.string.password_not_valid;
		} else if (!newPassword1.equals(newPassword2)) {
			msgId = R.string.not_same_new_password;
		} else if (newPassword1.equals(oldPassword)) {
			msgId = R.string.password_equ;
		} else {
			// ModifyPassword reports its error code through this one-element array, which is only
			// logged.
			int[] errorCode = new int[1];
			boolean result = Constant.mCuSdk.ModifyPassword(oldPassword, newPassword1, errorCode);
			LogEx.d(1, TAG, "ModifyPassword result: " + result + ", error: " + errorCode[0]);
			if (result) {
				Constant.password = newPassword1;
				// The saved password is rewritten only when auto-login is on, so a later
				// auto-login uses the new one; commit writes synchronously.
				SharedPreferences preference = getSharedPreferences("iPhoenix", MODE_PRIVATE);
				if (preference.getBoolean("AutoLogin", false)) {
					preference.edit().putString("PassWord", newPassword1).commit();
				}
				Toast.makeText(this, R.string.password_change_succ, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// A failed call falls through to the shared toast and leaves the screen open for
			// another try.
			msgId = R.string.password_change_fail;
		}
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}
}
