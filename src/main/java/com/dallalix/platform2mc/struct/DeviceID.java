/*
 * Wraps a single public string field, null until it is assigned.
 */
package com.dallalix.platform2mc.struct;

public class DeviceID {
	public String szID;
}
