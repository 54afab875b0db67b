/*
 * Thin wrappers over android.util.Log that send each message at the named level under the single
 * tag "devlog".
 */
package com.evnovo.zutilbuaa;

import android.util.Log;

public class ZGLogUtil {
	public static final String Tag = "devlog";

	public static void d(String msg) {
		Log.d(Tag, msg);
	}

	public static void e(String msg) {
		Log.e(Tag, msg);
	}

	public static void i(String msg) {
		Log.i(Tag, msg);
	}

	public static void w(String msg) {
		Log.w(Tag, msg);
	}

	public static void v(String msg) {
		Log.v(Tag, msg);
	}
}
