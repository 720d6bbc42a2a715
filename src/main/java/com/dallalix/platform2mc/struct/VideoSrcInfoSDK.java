/*
 * Serializable record of one device video channel, filled per channel when the SDK lists devices.
 */
package com.dallalix.platform2mc.struct;

import java.io.Serializable;

public class VideoSrcInfoSDK implements Serializable {
	public int nSn;
	public int nVSType;
	/**
	 * Device search sets this to 1 on the channel that matched the key.
	 */
	public byte bFitCondition;
	public String szSrcName = "";
}
