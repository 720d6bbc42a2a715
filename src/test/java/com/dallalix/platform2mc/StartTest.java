/*
 * Seeds the shared preferences with three blank PNG brand images and a saved auto-login. It then
 * launches the app and checks the splash partway through and the main screen afterwards.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.LogoActivity;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash shows the stored brand images for 2 s while the saved auto-login logs in; then the live preview. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Encodes a blank ARGB bitmap of the given size as a Base64 PNG, the form the app reads back
	 * from preferences; the tests tell the images apart only by their intrinsic widths.
	 */
	static String png(int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Returns the editor uncommitted, so the test can add the password and commit once.
	 */
	static SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("iPhoenix", 0).edit()
				.putString("imageCompany", png(120, 20)).putString("imageName", png(100, 40))
				.putString("imageLogo", png(140, 56))
				.putBoolean("AutoLogin", true).putString("UserName", "admin").putString("Server", "127.0.0.1")
				.putInt("ModualType", 2);
	}

	@Test
	public void autoLoginBehindSplash() throws Exception {
		prefs().putString("PassWord", "admin123").commit();
		AppDriver phone = new AppDriver();
		phone.launch();
		// Halfway through the 2 s splash: the stored images are already shown and the login is
		// already done.
		phone.advance(1000);
		LogoActivity splash = (LogoActivity) phone.top();
		ImageView factory = splash.findViewById(R.id.factory), logo = splash.findViewById(R.id.logo);
		assertEquals(120, factory.getDrawable().getIntrinsicWidth());
		// The stored 120 px image is laid out at a third of the screen width, not at its own size.
		assertEquals(MainActivity.screenWidth / 3, factory.getLayoutParams().width);
		assertEquals(100, logo.getDrawable().getIntrinsicWidth());
		assertTrue("logged in behind the splash", Constant.isLogIn);

		// 2500 ms in all, past the splash's 2 s, so the main screen has taken over.
		phone.advance(1500);
		assertTrue(phone.top() instanceof MainActivity);
		assertTrue(MainActivity.mMainFragment instanceof LivePreviewFragment);
		assertEquals("admin", Constant.username);
		assertEquals("admin123", Constant.password);
	}
}
