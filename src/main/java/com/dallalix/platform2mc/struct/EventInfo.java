/*
 * Plain holder of five public int fields, all zero by default.
 */
package com.dallalix.platform2mc.struct;

public class EventInfo {
	public int m_emWork;
	public int m_dwWorkID;
	public int m_dwErrorCode;
	public int m_dwReserve1;
	public int m_dwReserve2;
}
