/*
 * Seeds five recent servers in the "iPhoenix" preferences and points the platform data at a copy
 * reporting type 1. It then launches the app past the splash. Two failed logins must toast and
 * leave the form usable. A saved-password login then writes the session and puts its server first
 * in the recent list. After log-out, the dropdown refills the form, and logging in again keeps the
 * same order. A last login with the box cleared stores no password anywhere.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallalix.platform2mc.ui.LivePreviewFragment;
import com.dallalix.platform2mc.ui.LoginFragment;
import com.dallalix.platform2mc.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Failed logins toast and re-enable the form; a login to a new server saves it first among 5 recent servers, its password only with the save-password box; the dropdown refills the form. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private final AppDriver phone = new AppDriver();
	private MainActivity main;

	private EditText field(int id) {
		return main.findViewById(id);
	}

	private void logIn(String user, String password, String server) {
		field(R.id.edt_login_username).setText(user);
		field(R.id.edt_login_pwd).setText(password);
		field(R.id.edt_login_server).setText(server);
		main.findViewById(R.id.btn_login).performClick();
		phone.advance(500);
	}

	private ListView dropdown() {
		main.findViewById(R.id.ip_dropdown).performClick();
		phone.advance(100);
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i)).getText().toString();
	}

	private String form() {
		return field(R.id.edt_login_username).getText() + "/" + field(R.id.edt_login_pwd).getText() + "@" + field(R.id.edt_login_server).getText();
	}

	private static void assertSaved(SharedPreferences prefs) {
		// Expected order: newest first, and the five seeded servers shift down one. old-server-4
		// falls off because only five are kept, so slot 5 stays empty.
		String[] servers = { "127.0.0.1", "old-server-0", "old-server-1", "old-server-2", "old-server-3", "" };
		for (int i = 0; i < 6; i++) {
			assertEquals(servers[i], prefs.getString("save_server_" + i, ""));
		}
	}

	@Test
	public void loginAndRecentServers() throws Exception {
		// The platform answers as type 1, so the detected type shows in what is saved.
		File data = File.createTempFile("platform", ".json");
		// Reads the current data file from the property and writes a copy with only the platform
		// type changed, so the property must already be set.
		Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get(System.getProperty("platform.data"))), "UTF-8")
				.replace("\"platformType\": 2", "\"platformType\": 1").getBytes("UTF-8"));
		System.setProperty("platform.data", data.getPath());
		// Mode 0 is MODE_PRIVATE. The app must read the same preferences file, so the seeded
		// servers show up.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("iPhoenix", 0);
		SharedPreferences.Editor ed = prefs.edit();
		// The seeds are committed before launch, so the app finds them when it starts.
		for (int i = 0; i < 5; i++) {
			ed.putString("save_server_" + i, "old-server-" + i).putString("save_name_" + i, "u" + i).putString("save_password_" + i, "p" + i);
		}
		ed.commit();
		main = phone.launch();
		phone.advance(2500);

		String failed = main.getString(R.string.login_failed);
		// Both empty fields and a wrong password must fail the same way.
		for (String[] wrong : new String[][] { { "", "", "" }, { "admin", "nope", "127.0.0.1" } }) {
			// Resetting the toasts makes showedToast see only this attempt's toast.
			ShadowToast.reset();
			logIn(wrong[0], wrong[1], wrong[2]);
			assertTrue(ShadowToast.showedToast(failed));
			assertTrue(field(R.id.edt_login_server).isEnabled() && main.findViewById(R.id.btn_login).isEnabled());
			assertTrue(MainActivity.mMainFragment instanceof LoginFragment);
		}

		// Ticks the save-password box before the successful login.
		main.findViewById(R.id.checked_save_password).performClick();
		logIn("admin", "admin123", "127.0.0.1");
		assertEquals(main.getString(R.string.login_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.mMainFragment instanceof LivePreviewFragment);
		assertTrue(prefs.getBoolean("AutoLogin", false));
		// The session keeps the type the platform reported, 1, not the 2 in the default data.
		assertEquals("admin/admin123@127.0.0.1 type 1", prefs.getString("UserName", "") + "/" + prefs.getString("PassWord", "")
				+ "@" + prefs.getString("Server", "") + " type " + prefs.getInt("ModualType", 0));
		assertEquals(1, prefs.getInt("save_modualtype_0", 0));
		assertSaved(prefs);

		main.findViewById(R.id.title_left_button).performClick();
		phone.advance(100);
		main.findViewById(R.id.log_out_btn).performClick();
		phone.advance(500);
		ListView list = dropdown();
		// The dropdown shows the five kept servers, the newest first.
		assertEquals(5, list.getChildCount());
		assertEquals("127.0.0.1", row(list, 0));
		assertEquals("old-server-3", row(list, 4));
		// Row 1 is old-server-0, and choosing it refills the form with that slot's saved name and
		// password.
		list.getChildAt(1).performClick();
		phone.advance(100);
		assertEquals("u0/p0@old-server-0", form());
		dropdown().getChildAt(0).performClick();
		phone.advance(100);
		assertEquals("admin/admin123@127.0.0.1", form());
		// Logs in again to the server already at the top, using the form refilled from row 0.
		main.findViewById(R.id.btn_login).performClick();
		phone.advance(500);
		assertTrue(MainActivity.mMainFragment instanceof LivePreviewFragment);
		// The re-used server moves to the top once.
		assertSaved(prefs);

		// Without the save-password box, no password is kept for the recent servers either.
		main.findViewById(R.id.title_left_button).performClick();
		phone.advance(100);
		main.findViewById(R.id.log_out_btn).performClick();
		phone.advance(500);
		// A second click clears the box ticked earlier.
		main.findViewById(R.id.checked_save_password).performClick();
		logIn("admin", "admin123", "127.0.0.1");
		assertTrue(MainActivity.mMainFragment instanceof LivePreviewFragment);
		// The name and server are still saved, but the recent slot's password is blank, as is
		// PassWord.
		assertEquals("admin/@127.0.0.1", prefs.getString("save_name_0", "") + "/" + prefs.getString("save_password_0", "") + "@" + prefs.getString("save_server_0", ""));
		assertEquals("", prefs.getString("PassWord", ""));
	}
}
