/*
 * Wraps one TPeriod that is created with the object, so it starts non-null.
 */
package com.dallalix.platform2mc.struct;

public class TRecordInfo {
	public TPeriod m_RecPeriod = new TPeriod();
}
