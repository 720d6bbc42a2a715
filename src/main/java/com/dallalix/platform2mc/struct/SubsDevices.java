/*
 * Holds a 20-slot DeviceID array, all slots null initially, and a byte count.
 */
package com.dallalix.platform2mc.struct;

public class SubsDevices {
	public DeviceID[] vctDevID = new DeviceID[20];
	public byte bySubsDevNum;
}
