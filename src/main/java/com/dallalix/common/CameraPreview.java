/*
 * setCamera and surfaceCreated each check for the other half, a valid surface or a non-null
 * camera, so whichever arrives second starts the preview. surfaceChanged stops the preview and
 * binds it again to the holder, and a failed bind is only logged.
 */
package com.dallalix.common;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview on its surface. The preview starts once both the camera and the surface
 * exist, and restarts when the surface changes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "[IPhoenix][CameraPreview]";
	private Camera mCamera = null;

	public CameraPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setCamera(Camera camera, int width, int height) {
		mCamera = camera;
		// Parameters are read, changed and written back as a whole, so setPreviewSize has no
		// effect until setParameters runs; camera must be non-null here.
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPreviewSize(width, height);
		mCamera.setParameters(parameters);
		if (getHolder().getSurface().isValid()) {
			startPreview(getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			// The preview then stays off until the next surface callback or setCamera call.
			Log.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null && holder.getSurface().isValid()) {
			// The running preview is stopped before startPreview binds it again after the change.
			mCamera.stopPreview();
			startPreview(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera's owner (VideoRecorder) stops and releases it.
	}
}
