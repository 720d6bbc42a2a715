/*
 * Plain holder of two public boolean flags, both false by default.
 */
package com.dallalix.platform2mc.struct;

public class DevSrcSta {
	public boolean bSrcOnline;
	public boolean bSrcEnable;
}
