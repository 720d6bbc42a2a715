/*
 * Wraps one public string field that starts empty rather than null.
 */
package com.dallalix.platform2mc.struct;

public class GroupID {
	public String szID = "";
}
