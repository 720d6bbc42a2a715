/*
 * Stores a password that the test platform rejects, then launches with no login through the
 * fields. The splash must still be on top at 1900 ms and have finished itself by 2500 ms.
 * MainActivity then shows LoginFragment with the login_failed toast and isLogIn false.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import com.dallalix.platform2mc.ui.LoginFragment;
import com.dallalix.platform2mc.ui.LogoActivity;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A saved auto-login whose password no longer works toasts and opens the login screen (stored logo, saved fields) after the splash. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginFailTest {
	@Test
	public void staleSavedPassword() throws Exception {
		StartTest.prefs().putString("PassWord", "old-pass").commit();
		AppDriver phone = new AppDriver();
		phone.launch();
		// 1900 ms in, the splash is still the top activity; 600 ms more and it has finished.
		phone.advance(1900);
		LogoActivity splash = (LogoActivity) phone.top();

		phone.advance(600);
		assertTrue("the splash finishes itself", splash.isFinishing());
		MainActivity main = (MainActivity) phone.top();
		assertTrue(MainActivity.mMainFragment instanceof LoginFragment);
		assertEquals(main.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(Constant.isLogIn);
		// The logo's intrinsic width of 140 identifies which drawable the login screen shows.
		assertEquals(140, ((ImageView) main.findViewById(R.id.login_logo)).getDrawable().getIntrinsicWidth());
		assertEquals("old-pass", ((EditText) main.findViewById(R.id.edt_login_pwd)).getText().toString());
		assertEquals("127.0.0.1", ((EditText) main.findViewById(R.id.edt_login_server)).getText().toString());
	}
}
