/*
 * Public fields for a device id, several ints and a display name, plus mDBPosition and a
 * DeviceInfo kept behind accessors spelt getDBPostion and setDBPostion. playId and mDBPosition
 * start at -1 and deviceId starts empty.
 */
package com.dallalix.platform2mc.struct;

public class VideoSourceInfoStatus {
	public String deviceId = "";
	public int mChannel;
	public int mIndex;
	public String mDisplayName;
	public int playId = -1;
	public int resolution;
	private int mDBPosition = -1;
	private DeviceInfo mVideoSrcInfoSDK;

	public VideoSourceInfoStatus() {
	}

	public VideoSourceInfoStatus(VideoSourceInfoStatus other) {
		deviceId = other.deviceId;
		mChannel = other.mChannel;
		mIndex = other.mIndex;
		mDisplayName = other.mDisplayName;
		playId = other.playId;
		resolution = other.resolution;
		mDBPosition = other.mDBPosition;
		// The DeviceInfo reference is shared, so both copies see any change made to that object.
		mVideoSrcInfoSDK = other.mVideoSrcInfoSDK;
	}

	public int getDBPostion() {
		return mDBPosition;
	}

	public void setDBPostion(int position) {
		mDBPosition = position;
	}

	public DeviceInfo getVideoSrcInfoSDK() {
		return mVideoSrcInfoSDK;
	}

	public void setVideoSrcInfoSDK(DeviceInfo info) {
		mVideoSrcInfoSDK = info;
	}
}
