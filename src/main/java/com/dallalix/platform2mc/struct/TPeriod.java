/*
 * Plain holder of two public int fields, both zero by default.
 */
package com.dallalix.platform2mc.struct;

public class TPeriod {
	public int m_dwStartTime;
	public int m_dwEndTime;
}
