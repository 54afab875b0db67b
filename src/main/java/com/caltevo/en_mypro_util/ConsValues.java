/*
 * Holds one mutable static: the splash screen's starting countdown in seconds.
 */
package com.caltevo.en_mypro_util;

public class ConsValues {
	// 启动页倒计时秒数，Welcome每秒减一
	public static int gi_time = 3;
}
