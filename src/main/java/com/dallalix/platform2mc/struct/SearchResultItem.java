/*
 * Plain record of ids, names, ints and an online flag plus a DeviceGroupPathItem array; it is not
 * Serializable.
 */
package com.dallalix.platform2mc.struct;

public class SearchResultItem {
	public int type;
	public String deviceId;
	public String domainId;
	public String szDevSrcAlias;
	public String szManufacturer;
	public int vsId;
	public int nDevCap;
	public int nDevType;
	public boolean online;
	public DeviceGroupPathItem[] devGroupPath;
}
