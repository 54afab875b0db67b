package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's SDK (not served here; its push service can't be had). It keeps whether push
 * is stopped on the device, in the "jpush" preferences.
 */
public class JPushInterface {
	public static void resumePush(Context context) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("stopped", false).commit();
	}

	/**
	 * Stores a flag; stops nothing.
	 */
	public static void stopPush(Context context) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
	}
}
