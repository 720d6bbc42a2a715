/*
 * Serializable public-field record; its VideoSrcInfoSDK array is serialized with it, and
 * VideoSrcInfoSDK is also Serializable.
 */
package com.dallalix.platform2mc.struct;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	public String deviceID;
	public String domainID;
	public String szDevSrcAlias;
	public String szManufacturer;
	public int nSn;
	public int nDevCap;
	public int nDevType;
	public int nDevSrcNum;
	public VideoSrcInfoSDK[] aDevSrcChn;
}
