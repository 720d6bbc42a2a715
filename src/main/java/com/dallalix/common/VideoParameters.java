/*
 * Plain holder of recording settings; startRecord reads only width, height and bitRate from it.
 */
package com.dallalix.common;

public class VideoParameters {
	public int videoEncoder;
	public int audioEncoder;
	public boolean hasAudio;
	public int outputFormat; 
	public int camera;
	public int width;
	public int height;
	public int bitRate;
}
