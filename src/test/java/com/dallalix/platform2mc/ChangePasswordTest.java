/*
 * Enables auto-login, logs in as admin and opens ChangePasswordActivity from the live preview's
 * menu. It then feeds the four refused inputs in the order the activity checks them, expecting
 * each toast and the screen still on top. A valid change follows: it is checked in
 * Constant.password and in the saved preference, and used by logging out and in again.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.dallalix.platform2mc.ui.ChangePasswordActivity;
import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each of the four checks refuses with its toast; a good change closes the screen and the saved auto-login password logs in again. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private final AppDriver phone = new AppDriver();
	private MainActivity main;

	/**
	 * Opens the menu with the live preview's left title button, then taps the given item; the
	 * waits let each click settle.
	 */
	private void menu(int item) {
		MainActivity.mLivePreviewFragment.getView().findViewById(R.id.title_left_button).performClick();
		phone.advance(100);
		main.findViewById(item).performClick();
		phone.advance(300);
	}

	/**
	 * Fills the three fields, confirms and returns the latest toast text; if no new toast appears,
	 * the previous one is returned.
	 */
	private String change(ChangePasswordActivity screen, String old, String new1, String new2) {
		((EditText) screen.findViewById(R.id.edit_old_password)).setText(old);
		((EditText) screen.findViewById(R.id.edit_new_password1)).setText(new1);
		((EditText) screen.findViewById(R.id.edit_new_password2)).setText(new2);
		screen.findViewById(R.id.title_right_button).performClick();
		phone.advance(300);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changePassword() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("iPhoenix", 0);
		prefs.edit().putBoolean("AutoLogin", true).commit();
		main = phone.loginAs("admin", "admin123", "127.0.0.1");
		menu(R.id.change_pwd_btn);
		ChangePasswordActivity screen = (ChangePasswordActivity) phone.top();

		// Each row fails exactly one check, in check order: wrong old password, empty new
		// password, mismatched entries, new equal to old.
		String[][] refused = { { "admin12", "new1", "new1" }, { "admin123", "", "" }, { "admin123", "new1", "new2" },
				{ "admin123", "admin123", "admin123" } };
		int[] toasts = { R.string.wrong_password, R.string.password_not_valid, R.string.not_same_new_password, R.string.password_equ };
		for (int i = 0; i < 4; i++) {
			assertEquals(main.getString(toasts[i]), change(screen, refused[i][0], refused[i][1], refused[i][2]));
			assertTrue(phone.top() == screen);
		}
		// No refused attempt changed the stored password.
		assertEquals("admin123", Constant.password);

		assertEquals(main.getString(R.string.password_change_succ), change(screen, "admin123", "admin456", "admin456"));
		assertTrue(phone.top() == main);
		assertEquals("admin456", Constant.password);
		// AutoLogin was enabled before login, so the new password was saved as well.
		assertEquals("admin456", prefs.getString("PassWord", ""));

		// The login screen refills the saved password, which the platform now takes.
		menu(R.id.log_out_btn);
		assertEquals("admin456", ((EditText) main.findViewById(R.id.edt_login_pwd)).getText().toString());
		main.findViewById(R.id.btn_login).performClick();
		phone.advance(1000);
		assertTrue(MainActivity.mMainFragment instanceof LivePreviewFragment);
	}
}
