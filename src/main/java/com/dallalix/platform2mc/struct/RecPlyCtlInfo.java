/*
 * Plain holder of a byte, an int and a long field.
 */
package com.dallalix.platform2mc.struct;

public class RecPlyCtlInfo {
	public byte m_byCtrlType;
	public int m_dwPlayId;
	public long m_dwRange;
}
