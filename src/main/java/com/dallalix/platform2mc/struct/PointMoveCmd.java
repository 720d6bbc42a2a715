/*
 * Plain holder of four public short fields, with no logic.
 */
package com.dallalix.platform2mc.struct;

public class PointMoveCmd {
	public short m_wPosX;
	public short m_wPosY;
	public short m_wScreenWidth;
	public short m_wScreenHeight;
}
