/*
 * Wraps three Log levels behind the build's DEBUG flag, so a call in a release build writes
 * nothing. The caller still builds the message string either way.
 */
package com.rallevik.driver2.utils;

import android.util.Log;

import com.rallevik.driver2.BuildConfig;

/**
 * Logs to android.util.Log while BuildConfig.DEBUG is set; release builds log nothing.
 */
public class MyLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.v(tag, msg);
	}
}
