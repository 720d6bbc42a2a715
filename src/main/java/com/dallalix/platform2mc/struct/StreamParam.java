/*
 * Plain holder of three short fields and two strings, no logic.
 */
package com.dallalix.platform2mc.struct;

public class StreamParam {
	public short m_wScreenWidth;
	public short m_wScreenHeight;
	public String m_szServerIp;
	public short m_wServerPort;
	public String m_szManufactor;
}
