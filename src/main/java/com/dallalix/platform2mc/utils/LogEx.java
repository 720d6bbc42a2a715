/*
 * Static wrappers over android.util.Log that forward a message only when the global level
 * mLogLevel is at least the level passed with the call.
 */
package com.dallalix.platform2mc.utils;

import android.util.Log;

public class LogEx {
	public static final int LOGUI = 1;
	public static final int LOGCU = 1 << 1;

	private final static int LOGLEVELOFF = 0;
	private final static int LOGLEVELALL = 5;
	/**
	 * Starts at LOGLEVELALL (5), so both LOGUI (1) and LOGCU (2) messages are logged.
	 */
	private static int mLogLevel = LOGLEVELALL;

	public static void v(int loglevel, String tag, String msg) {
		if (mLogLevel >= loglevel) {
			Log.v(tag, msg);
		}
	}

	public static void d(int loglevel, String tag, String msg) {
		if (mLogLevel >= loglevel) {
			Log.d(tag, msg);
		}
	}

	public static void i(int loglevel, String tag, String msg) {
		if (mLogLevel >= loglevel) {
			Log.i(tag, msg);
		}
	}

	public static void w(int loglevel, String tag, String msg) {
		if (mLogLevel >= loglevel) {
			Log.w(tag, msg);
		}
	}

	public static void e(int loglevel, String tag, String msg) {
		if (mLogLevel >= loglevel) {
			Log.e(tag, msg);
		}
	}
}
