/*
 * Joins all arguments with no separator and logs the result at error level under the tag
 * "bletohud". A null argument appears as "null".
 */
package com.example.bletohud.bleDevice.log;

import android.util.Log;

/**
 * 日志
 *
 */
public class L {

	private static final String TAG = "bletohud";

	public static void e(Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			sb.append(arg);
		}
		Log.e(TAG, sb.toString());
	}
}
