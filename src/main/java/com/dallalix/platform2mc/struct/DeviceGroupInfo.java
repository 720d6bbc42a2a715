/*
 * Serializable holder of three public string fields, with no behaviour.
 */
package com.dallalix.platform2mc.struct;

import java.io.Serializable;

public class DeviceGroupInfo implements Serializable {
	public String szGroupName;
	public String groupID;
	public String parentID;
}
