/*
 * Serves three PNGs from a local HTTP server under /update/, logs in, and accepts the update
 * offer, which opens the APK URL in that folder outside the app. It then waits for the images to
 * be kept as Base64 in the iPhoenix preferences and checks that the splash and the login screen
 * show them. Finally it removes one image and checks that the next login clears all three.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.dallalix.platform2mc.ui.LoginFragment;
import com.dallalix.platform2mc.ui.LogoActivity;
import com.dallalix.platform2mc.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A newer platform version offers its update URL; the brand images in its folder are fetched and kept, all or none. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Maps a request path to its body; it is concurrent because the server's thread reads it while
	 * the test thread edits it.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<>();

	/**
	 * Built with ImageIO on the JVM side, because the bytes are served from outside Android.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Decodes the kept Base64 value back to a bitmap; its width shows which served image was kept.
	 */
	private static int storedWidth(SharedPreferences prefs, String key) {
		byte[] b = Base64.decode(prefs.getString(key, ""), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(b, 0, b.length).getWidth();
	}

	/**
	 * Ends with the login form filled but not submitted; the caller taps login when it needs to.
	 */
	private static void logOutAndIn(AppDriver phone, MainActivity main) {
		main.findViewById(R.id.title_left_button).performClick();
		phone.settle();
		main.findViewById(R.id.log_out_btn).performClick();
		phone.settle();
		((EditText) main.findViewById(R.id.edt_login_username)).setText("admin");
		((EditText) main.findViewById(R.id.edt_login_pwd)).setText("admin123");
		((EditText) main.findViewById(R.id.edt_login_server)).setText("127.0.0.1");
	}

	@Test
	public void newerVersionOffersUpdateAndKeepsBrandImages() throws Exception {
		// A fixed loopback port; the asserted update URL names this same address and port.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		http.createContext("/update/", ex -> {
			byte[] body = served.get(ex.getRequestURI().getPath());
			// A missing path answers 404, and -1 tells HttpServer that no body follows.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		http.start();
		try {
			served.put("/update/company.png", png(120, 20));
			served.put("/update/name.png", png(100, 40));
			served.put("/update/login_logo.png", png(90, 36));
			AppDriver phone = new AppDriver();
			MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			phone.settle();
			Intent view = phone.outside.get(phone.outside.size() - 1);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// The APK is offered from the same folder the images come from.
			assertEquals("http://127.0.0.1:18080/update/platform2mc.apk", view.getDataString());

			SharedPreferences prefs = main.getSharedPreferences("iPhoenix", 0);
			// Waited for, since the images are fetched and kept asynchronously.
			phone.waitFor("images kept", () -> prefs.getString("imageLogo", "").length() > 0);
			assertEquals(120, storedWidth(prefs, "imageCompany"));
			assertEquals(100, storedWidth(prefs, "imageName"));
			assertEquals(90, storedWidth(prefs, "imageLogo"));

			// The splash shows the kept company and name images, the login screen the kept logo.
			LogoActivity splash = Robolectric.buildActivity(LogoActivity.class).create().get();
			// Clears the splash's pending message 0, so the checks below read its images while the
			// splash stays put.
			splash.mHandler.removeMessages(0);
			assertEquals(120, ((ImageView) splash.findViewById(R.id.factory)).getDrawable().getIntrinsicWidth());
			assertEquals(100, ((ImageView) splash.findViewById(R.id.logo)).getDrawable().getIntrinsicWidth());
			logOutAndIn(phone, main);
			assertTrue(MainActivity.mMainFragment instanceof LoginFragment);
			ImageView loginLogo = main.findViewById(R.id.login_logo);
			assertEquals(90, loginLogo.getDrawable().getIntrinsicWidth());
			// The kept logo is sized to 70% of the screen width.
			assertEquals((int) (MainActivity.screenWidth * 0.7), loginLogo.getLayoutParams().width);

			// One image missing from the folder: all three kept images are cleared.
			served.remove("/update/company.png");
			main.findViewById(R.id.btn_login).performClick();
			// Logging in again checks the update folder once more, now with one image missing.
			phone.advance(1000);
			phone.waitFor("images cleared", () -> prefs.getString("imageLogo", "").isEmpty());
			assertEquals("", prefs.getString("imageCompany", null));
			assertEquals("", prefs.getString("imageName", null));
		} finally {
			// Stopped in finally, so port 18080 is freed even when an assertion fails.
			http.stop(0);
		}
	}
}
