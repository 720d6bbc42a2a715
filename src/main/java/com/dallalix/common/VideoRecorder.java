/*
 * Drives one camera and one media recorder to preview and record MPEG-4 video, keeping both in
 * static fields shared by every caller. init opens the camera, and startPreview hands it to a
 * CameraPreview and keeps that view. startRecord unlocks the camera for a new MediaRecorder, which
 * writes to the given path while drawing onto the view's surface. stopRecord and each failing
 * start release the recorder and lock the camera back but leave it open; release frees both.
 * startRecord opens the camera itself but dereferences the view stored by startPreview, so that
 * call must come first.
 */
package com.dallalix.common;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;
import android.widget.Button;

import java.io.IOException;
import java.util.List;

public class VideoRecorder {
	
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Null until init opens a camera, and null again after release.
	 */
	private static Camera mCamera = null;
	private static MediaRecorder mMediaRecorder = null;
	/**
	 * Set by startPreview; startRecord draws the recording preview onto its surface.
	 */
	private static CameraPreview mPreview;	
	
	private Button mButton;
	private boolean isRecording = false;
	
	/**
	 * Opens the camera only when none is held. If opening fails, mCamera stays null and false is
	 * returned.
	 */
	public static boolean init() {
		boolean bRet = false;
		
		if(null == mCamera) {
			mCamera = getCameraInstance();
		}
		bRet = (null != mCamera);
		return bRet;
	}
	
	public static List<Camera.Size> getPreviewSize() {
		
		List<Camera.Size> previewSizes = null;		
		if(null == mCamera) 
			return previewSizes;

		Camera.Parameters parameters = mCamera.getParameters();
		parameters.get("preview-size-values");
		previewSizes = parameters.getSupportedPreviewSizes();
		
		return previewSizes;
	}
	
	public static boolean startPreview(CameraPreview cp, int width, int height) {		
		if(null == cp) {
			return false;
		}
		
		// Passes the current mCamera, which is null unless init succeeded earlier.
		cp.setCamera(mCamera, width, height);
		mPreview = cp;
		
		return true;
	}
	
	public static void release() {
		// The recorder goes first because releasing it relocks mCamera, which must still exist at
		// that point.
		releaseMediaRecorder();    
		releaseCamera();  			
	}
	
	// 优先使用视频尺寸，不支持时退回预览尺寸
	public static List<Camera.Size> getVideoSize() {
		
		List<Camera.Size> videoSizes = null;
		if(null == mCamera)
			return videoSizes;
		
		Camera.Parameters parameters = mCamera.getParameters();
		videoSizes = parameters.getSupportedVideoSizes();
		if( null == videoSizes ) {
			videoSizes = parameters.getSupportedPreviewSizes();
		}
		
		return videoSizes;
	}
	
	public static boolean startRecord(VideoParameters videoPara, String savePath) {	
		
		if (!init()) {
			return false;
		}
		
		mMediaRecorder = new MediaRecorder();
		
		// MediaRecorder can use the camera only while it is unlocked; each failing exit below
		// relocks it through releaseMediaRecorder.
		mCamera.unlock();
		
		mMediaRecorder.setCamera(mCamera);		
    	//@TODO:这一点或许需要根据机型选择
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);  
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				
		// MediaRecorder needs its sources set before the output format, and the format before
		// encoders, size, frame rate and output file; any other order throws
		// IllegalStateException.
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);		
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

		// Only the frame rate comes from this profile; size and bit rate come from videoPara.
		CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);	
				
		mMediaRecorder.setVideoSize(videoPara.width, videoPara.height);	
		
		mMediaRecorder.setVideoFrameRate(mProfile.videoFrameRate); 
		mMediaRecorder.setVideoEncodingBitRate(videoPara.bitRate);

		mMediaRecorder.setOutputFile(savePath);	
		// Throws NullPointerException unless startPreview has stored a view.
		mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("VideoRecorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d("VideoRecorder", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        
        try {
            mMediaRecorder.start();
        } catch (RuntimeException e) {
            Log.d("VideoRecorder", "RuntimeException starting MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
		
		return true;
	}
	
	public static boolean stopRecord() {
		boolean bRet = true;
		// stop throws when no valid data was recorded yet; the recorder is released either way.
		try {
			// With no recorder, the null dereference is itself a RuntimeException, so it is caught
			// here and false is returned.
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			Log.d("VideoRecorder", "RuntimeException stopping MediaRecorder: " + e.getMessage());
			bRet = false;
		}
     
        releaseMediaRecorder();
        
        mCamera.lock();
        
        return bRet;
	}
	
	private static Camera getCameraInstance() {
		
		if(null != mCamera) {
			return mCamera;
		}
		
		Camera c = null;
        try {
            // Camera.open() takes the first back-facing camera and returns null when there is
            // none; any exception also leaves null.
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }		
		return c;
	}
	
    private static void releaseMediaRecorder(){
        if (null != mMediaRecorder) {
            // Relocking afterwards hands the camera back to this class once the recorder has used
            // it.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }
       
    private static void releaseCamera(){
        if (mCamera != null){
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }
}
