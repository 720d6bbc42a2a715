/*
 * Runs the upload screen's own video recorder in landscape with two shadows. One makes Camera.open
 * fail while the static busy flag is set, and the other's MediaRecorder.stop always throws. The
 * first pass checks that a busy camera leaves the button at Capture without a crash. The second
 * records, stops, and checks that the failing stop still clears the recorder's static
 * MediaRecorder and hides the button.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;

import com.dallalix.common.VideoRecorder;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** The upload's own recorder when the camera is busy or the recording stops too soon: no crash, and the recorder is let go. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h480dp-land", shadows = { UploadMediaTest.ShownSurfaceView.class, RecorderFailuresTest.BusyCamera.class,
		RecorderFailuresTest.EarlyStopRecorder.class })
public class RecorderFailuresTest {
	/** The camera in use by another app: opening it fails. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Static so that the test can switch it between recorder launches; it is read on each
		 * open.
		 */
		static boolean busy;

		@Implementation
		protected static Camera open() {
			if (busy) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			// When not busy, returns the stock shadow's camera.
			return ShadowCamera.open();
		}
	}

	/** A recording stopped too soon: MediaRecorder.stop throws, having no valid data. */
	@Implements(MediaRecorder.class)
	public static class EarlyStopRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Every stop fails, so the second pass always takes the failure path.
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	public void ownRecorderWhenCameraBusyOrStopFails() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		// Adds a back camera at id 0 and a high-quality profile for it, so the recorder finds a
		// camera and settings to record with.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				0, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		// Asks the main activity's handler for the upload list, which opens the upload screen on
		// top.
		main.mHandler.sendEmptyMessage(Constant.MSG_UI_UPLOAD_LIST);
		phone.settle();
		Activity upload = phone.top();

		BusyCamera.busy = true;
		UploadMediaTest.pick(phone, upload, R.id.record_video);
		Activity recorder = phone.top();
		Button button = (Button) recorder.findViewById(R.id.button);
		// With the camera refused, the button stays at Capture instead of starting.
		button.performClick();
		assertEquals("Capture", button.getText().toString());
		// Leaves the recorder so the next pick opens a fresh one.
		recorder.onBackPressed();
		phone.settle();

		BusyCamera.busy = false;
		UploadMediaTest.pick(phone, upload, R.id.record_video);
		recorder = phone.top();
		button = (Button) recorder.findViewById(R.id.button);
		button.performClick();
		assertEquals("Stop", button.getText().toString());
		// The second click stops the recording, which throws in the shadow; the recorder must be
		// released even so.
		button.performClick();
		assertEquals(null, ReflectionHelpers.getStaticField(VideoRecorder.class, "mMediaRecorder"));
		assertEquals(View.INVISIBLE, button.getVisibility());
	}
}
