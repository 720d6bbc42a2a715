/*
 * Plain holder of one int and one short field, no logic.
 */
package com.dallalix.platform2mc.struct;

public class PtzCmd {
	public int m_emPtzCmd;
	public short m_wPtzRange;
}
