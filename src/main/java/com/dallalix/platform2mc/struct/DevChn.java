/*
 * Plain holder of two strings and two short fields, no logic.
 */
package com.dallalix.platform2mc.struct;

public class DevChn {
	public String deviceID;
	public String domainID;
	public short nSrc;
	public short nChn;
}
