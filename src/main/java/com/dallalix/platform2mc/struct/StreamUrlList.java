/*
 * StreamUrlInfo array with a byte count; the getters return the fields themselves, the array
 * uncopied.
 */
package com.dallalix.platform2mc.struct;

public class StreamUrlList {
	public StreamUrlInfo[] m_StreamUrl;
	public byte m_byUrlNum;

	public StreamUrlInfo[] getM_StreamUrl() {
		return m_StreamUrl;
	}

	public byte getM_byUrlNum() {
		return m_byUrlNum;
	}
}
