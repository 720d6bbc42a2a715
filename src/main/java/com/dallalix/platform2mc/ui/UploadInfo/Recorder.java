/*
 * Full-screen landscape activity that shows a camera preview, records a video into a timestamped
 * file and plays it back, then hands the clip to its caller as a media store Uri. onCreate wires
 * the buttons and opens in record mode. onResume picks a preview size that matches the screen's
 * aspect ratio and starts the preview through VideoRecorder, and onPause releases the camera and
 * any player. The capture button switches between starting and stopping a recording; stopping
 * moves to playback of mCurrentFile. That path is shared by recording, playback, select and
 * cancel: select registers the file and finishes with RESULT_OK, and cancel deletes the file and
 * goes back to record mode.
 */
package com.dallalix.platform2mc.ui.UploadInfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dallalix.common.CameraPreview;
import com.dallalix.common.VideoParameters;
import com.dallalix.common.VideoRecorder;
import com.dallalix.platform2mc.R;
import com.dallalix.platform2mc.utils.Constant;
import com.dallalix.platform2mc.utils.LogEx;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Recorder extends Activity implements View.OnClickListener {
    private CameraPreview mPreview;
    private Button mButton;
    /**
     * Set to true only when VideoRecorder.startRecord reports success, and cleared when the
     * capture button stops the recording.
     */
    private boolean isRecording = false;

    /**
     * Kind codes for getOutputMediaFile only; they differ from MultiMediaFile's TYPE_IMAGE and
     * TYPE_VIDEO values (0 and 1).
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Created by startPlay and released in onPause or on cancel; null whenever no playback player
     * exists.
     */
    MediaPlayer mMediaPlayer;
    private SurfaceView mPlayBackView;
    private Button mIv_ok;
    private Button mIv_cancel;
    /**
     * Path of the file the most recent recording was started on, set just before startRecord is
     * called.
     */
    private String mCurrentFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_recorder);

        mIv_ok = (Button) findViewById(R.id.select_this);
        mIv_ok.setOnClickListener(this);
        mIv_cancel = (Button) findViewById(R.id.cancel_this);
        mIv_cancel.setOnClickListener(this);

        //1、创建Preview view并将其加入camera_preview布局
        mPreview = new CameraPreview(this);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        // The preview fills the frame; mode switches decide whether it or the playback surface
        // lies on top.
        preview.addView(mPreview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mPlayBackView = (SurfaceView)findViewById(R.id.playback_view);
        mPlayBackView.setOnClickListener(this);
        //2、为视频录制添加capture按钮
        mPreview.bringToFront();
        mButton = (Button) findViewById(R.id.button);
        // init runs here, before onResume first calls getPreviewSize and startPreview.
        VideoRecorder.init();
        Button captureButton = (Button) findViewById(R.id.button);
        captureButton.setOnClickListener(this);
        // Opens in record mode, so the OK and cancel buttons stay hidden until a recording stops.
        gotoRecordMode();
    }

    /**
     * Builds a new player on every call and prepares it synchronously on the playback surface; if
     * any step throws, the error is printed and the player stays non-null but unstarted, so
     * onPause still releases it.
     */
    private void startPlay() {
        mPlayBackView.bringToFront();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mCurrentFile);
            mMediaPlayer.setSurface(mPlayBackView.getHolder().getSurface());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview is restarted on every resume because onPause releases the camera; if no size
        // matches the screen's ratio, no preview is started.
        List<Camera.Size> values = VideoRecorder.getPreviewSize();
        VideoSize vs = findBestPreviewSize(values);
        if (vs == null) {
            LogEx.d(1, "Recorder", "");
        } else {
            try {
                VideoRecorder.startPreview(mPreview, vs.mWidth, vs.mHeight);
            } catch (Exception e) {
                LogEx.e(2, "Recorder", "startPreview failed: " + e);
            }
        }
    }

    /**
     * Picks the candidate nearest the screen size, where distance is the width gap plus the height
     * gap, among the candidates whose width equals height times the screen ratio by exact float
     * comparison. Example: on a 1600x800 screen (ratio 2.0), 1280x720 is skipped, 1200x600 scores
     * 400+200=600 and 1600x800 scores 0 and wins. Returns null for a null or empty list or when no
     * candidate has the ratio.
     */
    private VideoSize findBestPreviewSize(List<Camera.Size> values) {
        int bestX = 0;
        int bestY = 0;
        int size = Integer.MAX_VALUE;
        for (int i = 0; values != null && i < values.size(); i++) {
            Camera.Size v = values.get(i);
            int newX = v.width;
            int newY = v.height;
            Point screenResolution = new Point(getScreenWH().widthPixels, getScreenWH().heightPixels);
            // Long side over short side, so the ratio is at least 1 whatever the orientation.
            float screenAspectRatio = (float) Math.max(screenResolution.x, screenResolution.y) / Math.min(screenResolution.x, screenResolution.y);
            int newSize = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
            // A later candidate that ties the best distance with the same ratio replaces it and
            // ends the search.
            if (newSize == size && newX == (newY * screenAspectRatio)) {
                bestX = newX;
                bestY = newY;
                break;
            } else if (newSize < size) {
                if (newX == (newY * screenAspectRatio)) {
                    bestX = newX;
                    bestY = newY;
                    size = newSize;
                }
            }
        }
        // Both values are still 0 only if no candidate qualified.
        if (bestX > 0 && bestY > 0) {
            return new VideoSize(bestX, bestY);
        }
        return null;
    }

    /**
     * Only builds the path and does not create the file. Returns null when the folder can't be
     * made or the kind is neither code; two calls in the same second give the same name.
     */
    private static File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is freed on pause, and onResume starts the preview again.
        VideoRecorder.release();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * widthPixels and heightPixels follow the current orientation, which is landscape here.
     */
    protected DisplayMetrics getScreenWH() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        return dm;
    }

    private class VideoSize {
        public int mWidth;
        public int mHeight;

        public VideoSize(int w, int h) {
            mWidth = w;
            mHeight = h;
        }
    }

    /**
     * Shows playback of mCurrentFile with the OK and cancel buttons, and hides the preview and
     * capture button.
     */
    private void gotoPlayBackMode() {
        mPlayBackView.setVisibility(View.VISIBLE);
        mPreview.setVisibility(View.INVISIBLE);
        mPlayBackView.bringToFront();
        mIv_ok.setVisibility(View.VISIBLE);
        mIv_cancel.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.INVISIBLE);
        startPlay();
    }

    /**
     * Restores the preview and capture button. It does not restart the camera or release a player;
     * the cancel handler releases the player itself.
     */
    private void gotoRecordMode() {
        mPreview.setVisibility(View.VISIBLE);
        mPlayBackView.setVisibility(View.INVISIBLE);
        mPreview.bringToFront();
        mIv_ok.setVisibility(View.INVISIBLE);
        mIv_cancel.setVisibility(View.INVISIBLE);
        mButton.setVisibility(View.VISIBLE);
        mPreview.bringToFront();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                if (isRecording) {
                    // Stops the recorder first, so the finished file is what playback opens.
                    VideoRecorder.stopRecord();
                    mButton.setText("Capture");
                    isRecording = false;
                    gotoPlayBackMode();
                } else {
                    VideoParameters vp = new VideoParameters();
                    // A null list stops the start; otherwise the first reported size is used.
                    List<Camera.Size> values = VideoRecorder.getVideoSize();
                    // No camera, or no folder for the file: nothing starts.
                    if (null == values) {
                        break;
                    }
                    vp.width = values.get(0).width;
                    vp.height = values.get(0).height;
                    // 1024*1024*2 = 2,097,152.
                    vp.bitRate = 1024 * 1024 * 2;
                    File outputFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
                    if (null == outputFile) {
                        break;
                    }
                    // Stored before startRecord, so mCurrentFile moves to the new path even when
                    // the start fails and isRecording stays false.
                    mCurrentFile = outputFile.toString();
                    if(VideoRecorder.startRecord(vp, mCurrentFile)) {
                        mButton.setText("Stop");
                        isRecording = true;
                    }
                }
                break;
            case R.id.select_this:
                ContentResolver cr = getContentResolver();
                File file = new File(mCurrentFile);
                // Registers the clip in the media store, stamped with the current time. The
                // returned Uri goes back to UploadListView, which treats it as a video.
                ContentValues values = Constant.getVideoContentValues(this, file, System.currentTimeMillis());
                // insert can return null, in which case the result intent carries no Uri and the
                // caller's gotoSendUI stops early.
                Uri uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent();
                intent.setData(uri);
                setResult(RESULT_OK, intent);
                finish();
                break;

            case R.id.cancel_this:
                // A playback player, if one still exists, is released before the recorded file is
                // deleted, and the camera view then returns.
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                mPreview.bringToFront();
                gotoRecordMode();
                // The delete result is not checked.
                new File(mCurrentFile).delete();
                break;
            case R.id.playback_view:
                if (mMediaPlayer != null) {
                    // Tapping the surface starts a stopped or completed player again; after
                    // completion, playback restarts from the beginning.
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                    }
                }
                break;
        }
    }
}
