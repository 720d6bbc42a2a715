/*
 * Fills in the score screen, reached through the navigation menu and the user page, then confirms
 * and checks the text file written to the app's files directory. With no FTP server listening the
 * send fails, so the due flag stays set both in memory and in shared preferences. A fake FTP
 * server is then started and MainActivity's hourly check thread is woken to resend the same file,
 * after which both flags clear.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.ui.ScoreActivity;
import com.dallalix.platform2mc.ui.UserActivity;
import com.dallalix.platform2mc.utils.Constant;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;

/** The score screen saves stars, checks and opinion to a file and sends it by FTP; with no server it is resent later. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	@Test
	public void scoreSavedAndResentOnceTheServerAnswers() throws Exception {
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		main.findViewById(R.id.title_left_button).performClick();
		phone.settle();
		main.findViewById(R.id.user_icon).performClick();
		phone.settle();
		phone.top().findViewById(R.id.goto_mark).performClick();
		phone.settle();
		ScoreActivity score = (ScoreActivity) phone.top();
		// Picks star 3 and the second check item, which the saved file shows as user experience.
		score.findViewById(R.id.star_3).performClick();
		score.findViewById(R.id.scroe_item_2).performClick();
		((EditText) score.findViewById(R.id.opinion)).setText("  Clear picture at night  ");
		score.findViewById(R.id.confirm).performClick();
		phone.settle();
		assertTrue(phone.top() instanceof UserActivity);

		String saved = new String(Files.readAllBytes(new File(main.getFilesDir(), "file_null.txt").toPath()), StandardCharsets.UTF_8);
		// The opinion is saved without its surrounding spaces, and unchecked items are written as
		// false.
		assertTrue(saved, saved.contains("scroe: 3\nfunction: false\nuser experience: true\ncolor: false\nopinion: Clear picture at night\n"));

		// No feedback server: the score stays due.
		Constant.sSendingScoreThread.join(10000);
		SharedPreferences prefs = main.getSharedPreferences("iPhoenix", 0);
		// The join above waits up to ten seconds for the first send attempt to end before the
		// flags are read.
		assertTrue(Constant.sNeedSendScore);
		assertTrue(prefs.getBoolean("NeedSendScore", false));

		FakeFtpServer ftp = new FakeFtpServer();
		// Serves port 21 with the account and the /android_files directory the app's upload uses.
		// The file must arrive there under the same name.
		ftp.setServerControlPort(21);
		ftp.addUserAccount(new UserAccount("FTP_USER", "FTP_PASSWORD", "/"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new DirectoryEntry("/android_files"));
		ftp.setFileSystem(fs);
		ftp.start();
		try {
			// The hourly resend check wakes up (its sleep interrupted) and sends the kept file.
			Field check = MainActivity.class.getDeclaredField("mCheckScoreThread");
			check.setAccessible(true);
			((Thread) check.get(main)).interrupt();
			// Resending runs on that thread, so the flag is polled rather than asserted at once.
			phone.waitFor("score sent", () -> !Constant.sNeedSendScore);
			FileEntry sent = (FileEntry) fs.getEntry("/android_files/file_null.txt");
			assertEquals(saved, new String(sent.createInputStream().readAllBytes(), StandardCharsets.UTF_8));
			assertFalse(Constant.sNeedSendScore);
			assertFalse(prefs.getBoolean("NeedSendScore", true));
		} finally {
			// Stopped in finally so that the port is freed even when an assert fails.
			ftp.stop();
		}
	}
}
