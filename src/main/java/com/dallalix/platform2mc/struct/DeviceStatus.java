/*
 * Plain holder of one int and one boolean field, no logic.
 */
package com.dallalix.platform2mc.struct;

public class DeviceStatus {
	public int emStatusType;
	public boolean bOnline;
}
