/*
 * Logs in, opens the upload list and feeds it each media source in turn: the camera app, the album
 * and the app's own video recorder. Camera and album answers are delivered by hand through
 * receiveResult. A cancel, or an answer without a Uri, leaves the list on top. A picked image
 * opens UploadSend, whose grid shows the stubbed media-store thumbnail for a media Uri and none
 * for a document Uri. The recorder runs on a faked back camera and preview surface through record,
 * stop, playback and select. Its video must reach both the media store and UploadSend.
 */
package com.dallalix.platform2mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.dallalix.common.VideoRecorder;
import com.dallalix.platform2mc.ui.MainActivity;
import com.dallalix.platform2mc.ui.UploadInfo.UploadListView;
import com.dallalix.platform2mc.ui.UploadInfo.UploadSend;
import com.dallalix.platform2mc.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A phone with a back camera whose preview sizes (4:3) fit its screen, as Recorder looks for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h640dp", shadows = UploadMediaTest.ShownSurfaceView.class)
public class UploadMediaTest {
	/** A shown SurfaceView has a surface; Robolectric's holder gives none. */
	@Implements(SurfaceView.class)
	public static class ShownSurfaceView extends ShadowSurfaceView {
		/**
		 * Every shown SurfaceView gets this holder, whose Surface comes from a new SurfaceTexture,
		 * so the recorder has a non-null surface to preview on.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface(new SurfaceTexture(0));

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Test
	public void uploadMedia() throws Exception {
		// One back-facing camera with id 0, the only camera the shadows report.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// A high-quality 640x480 profile for camera 0, the 4:3 size the recorder must fit to the
		// screen.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
				0, CamcorderProfile.QUALITY_HIGH, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
		// One shared stub bitmap; assertShows compares by identity, so a shown thumbnail proves it
		// came from the media store.
		Bitmap thumbnail = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
		// Every data source reports a 3000 ms duration, so playback can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer created is collected; the newest one is the recorder's playback.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		AppDriver phone = new AppDriver();
		MainActivity main = phone.loginAs("admin", "admin123", "127.0.0.1");
		main.mHandler.sendEmptyMessage(Constant.MSG_UI_UPLOAD_LIST);
		phone.settle();
		Activity upload = phone.top();
		assertTrue(upload instanceof UploadListView);

		Intent camera = pick(phone, upload, R.id.capture_image);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled capture changes nothing.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_CANCELED, null);
		phone.settle();
		assertSame(upload, phone.top());
		// Given no output location, the camera app answers with no Uri: nothing to send.
		camera = pick(phone, upload, R.id.capture_image);
		// An empty result intent carries no data Uri, so there is nothing to send.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent());
		phone.settle();
		assertSame(upload, phone.top());

		Intent album = pick(phone, upload, R.id.my_choose_ui);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		assertEquals("image/*", album.getType());
		// A document provider's Uri has no media-store id: the picture is listed without a thumbnail.
		shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
		phone.settle();
		// The document Uri yields no thumbnail.
		assertShows(phone.top(), null);
		// Back to the upload list for the next source.
		phone.top().onBackPressed();
		phone.settle();
		album = pick(phone, upload, R.id.my_choose_ui);
		shadowOf(upload).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		phone.settle();
		// The media-store Uri with id 7 yields the stub thumbnail.
		assertShows(phone.top(), thumbnail);
		phone.top().onBackPressed();
		phone.settle();

		// The recorder asks for landscape, but its first onResume still sees the upright screen.
		pick(phone, upload, R.id.record_video);
		Activity recorder = phone.top();
		View preview = ((ViewGroup) recorder.findViewById(R.id.camera_preview)).getChildAt(0);
		// The recorder keeps its camera in a private static field, read here by reflection.
		ShadowCamera lens = shadowOf((Camera) ReflectionHelpers.getStaticField(VideoRecorder.class, "mCamera"));
		assertTrue(lens.isPreviewing());
		// The preview is drawn on the shown surface view's holder.
		assertSame(((SurfaceView) preview).getHolder(), lens.getPreviewDisplay());
		Button button = (Button) recorder.findViewById(R.id.button);
		button.performClick();
		// The first click starts recording and relabels the button.
		assertEquals("Stop", button.getText().toString());
		ShadowMediaRecorder recording = shadowOf((MediaRecorder) ReflectionHelpers.getStaticField(VideoRecorder.class, "mMediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
		String file = recording.getOutputPath();
		// Requires a file name stamped with eight date digits and six time digits, under
		// Pictures/MyCameraApp.
		assertTrue(file, file.matches(".*/Pictures/MyCameraApp/VID_\\d{8}_\\d{6}\\.mp4"));

		// The second click stops recording, hides the preview and the button, and plays the new
		// file back.
		button.performClick();
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.playback_view).getVisibility());
		assertEquals(View.INVISIBLE, preview.getVisibility());
		assertEquals(View.INVISIBLE, button.getVisibility());
		MediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(file), shadowOf(player).getDataSource());

		recorder.findViewById(R.id.select_this).performClick();
		// Selecting the video finishes the recorder with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		phone.settle();
		assertSame(upload, phone.top());
		List<InsertStatement> rows = shadowOf(upload.getContentResolver()).getInsertStatements();
		InsertStatement row = rows.get(rows.size() - 1);
		// The video is inserted into the video media store under its file path.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertEquals(file, row.getContentValues().getAsString(MediaStore.Video.Media.DATA));
		// The recorder's result is handed to the upload list by hand, together with the intent the
		// recorder was started with.
		shadowOf(upload).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		phone.settle();
		assertShows(phone.top(), thumbnail);
		// By this point the camera has been released.
		assertTrue(lens.isReleased());
	}

	/** Opens the source chooser, taps a source and answers the intent it started. */
	static Intent pick(AppDriver phone, Activity upload, int source) {
		// The chooser panel must become visible before a source can be tapped.
		upload.findViewById(R.id.choose_button).performClick();
		assertEquals(View.VISIBLE, upload.findViewById(R.id.image_sources).getVisibility());
		upload.findViewById(source).performClick();
		phone.settle();
		// Returns the intent the tapped source started for a result, so the caller can answer it
		// through receiveResult.
		return shadowOf(upload).peekNextStartedActivityForResult().intent;
	}

	/** UploadSend's grid: the chosen media's thumbnail (none: null), then the cell for adding more. */
	private static void assertShows(Activity send, Bitmap thumbnail) {
		assertTrue(send instanceof UploadSend);
		GridView grid = (GridView) send.findViewById(R.id.gridview);
		// Two cells: the chosen media and the cell for adding more.
		assertEquals(2, grid.getAdapter().getCount());
		assertSame(thumbnail, ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap());
		// The add-more cell's drawable carries no bitmap.
		assertEquals(null, ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap());
	}
}
