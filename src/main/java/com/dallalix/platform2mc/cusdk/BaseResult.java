/*
 * Base result for SDK calls: a success flag and an error type, starting as failed with ER_UNKNOW.
 */
package com.dallalix.platform2mc.cusdk;

public class BaseResult {
	public BaseResult() {
		mIsSuccess = false;
		mErrorType = ER_UNKNOW;
	}
	
	public boolean mIsSuccess;
	public int mErrorType;
	
	/** 参数错误 */  
	public static final int ER_WRONG_PARAMS = 1;
	/** 本地IO错误 */  
	public static final int ER_IO_ERROR = 2;
	/** XML格式解析错误 */  
	public static final int ER_XML_PULL_PARSER = 3;
	/** 未知错误 */  
	public static final int ER_UNKNOW = -1;
}
