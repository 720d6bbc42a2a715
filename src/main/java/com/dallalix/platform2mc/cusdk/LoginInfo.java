/*
 * Carries the user name, password, server and mModualType value for one login.
 */
package com.dallalix.platform2mc.cusdk;

public class LoginInfo {
	public String mUserName;
	public String mPassWord;
	public String mServer;
	public int mModualType;
}
