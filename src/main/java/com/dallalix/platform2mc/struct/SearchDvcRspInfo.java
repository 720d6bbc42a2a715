/*
 * Serializable record nesting a DeviceGroupInfo and a DeviceInfo beside an int and two strings.
 */
package com.dallalix.platform2mc.struct;

import java.io.Serializable;

public class SearchDvcRspInfo implements Serializable {
	public int m_DvcInfoType;
	public String m_ParentID;
	public String m_DevDirectory;
	public DeviceGroupInfo m_GroupInfo;
	public DeviceInfo m_DevInfo;
}
