/*
 * Login result that adds an errorCode field, which starts at -1.
 */
package com.dallalix.platform2mc.cusdk;

public class LoginResult extends BaseResult {
	public LoginResult() {
		errorCode = -1;
	}
	/** 没有用户信息 */
	public static final int ER_NO_USER_INFO = 101;
	
	public int errorCode;
}
