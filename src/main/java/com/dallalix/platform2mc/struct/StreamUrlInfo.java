/*
 * Holder of two ints and two strings that start empty, not null.
 */
package com.dallalix.platform2mc.struct;

public class StreamUrlInfo {
	public int m_dwWidth;
	public int m_dwHeight;
	public String m_manuFactory = "";
	public String m_szDesc = "";
}
