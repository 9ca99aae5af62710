/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.zalrezo.elfin.option;

import android.util.Log;

public class LogUtil {
	public static void log(String message) {
		Log.d("elfin", message);
	}
}
