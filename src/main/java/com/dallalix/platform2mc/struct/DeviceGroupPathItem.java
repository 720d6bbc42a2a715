/*
 * Plain holder of a name string and a group id string.
 */
package com.dallalix.platform2mc.struct;

public class DeviceGroupPathItem {
	public String name;
	public String groupId;
}
