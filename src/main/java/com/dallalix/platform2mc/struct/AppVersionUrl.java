/*
 * Plain holder of two public string fields, with no behaviour.
 */
package com.dallalix.platform2mc.struct;

public class AppVersionUrl {
	public String m_appVersion;
	public String m_appUpdateUrl;
}
