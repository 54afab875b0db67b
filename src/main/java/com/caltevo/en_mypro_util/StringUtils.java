/*
 * Turns a server timestamp into a relative label. It picks the label by calendar days between
 * midnights rather than by elapsed hours, and falls back to the date alone for older or future
 * days.
 */
package com.caltevo.en_mypro_util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	// 把服务器的"yyyy-MM-dd HH:mm:ss"转成 刚刚/N分钟前/N小时前/昨天/前天/N天前，再早的显示日期
	public static String friendly_time(String sdate) {
		Date time;
		try {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate);
		} catch (ParseException e) {
			// Text that does not parse comes back unchanged.
			return sdate;
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		// Rounding absorbs the one-hour gap a daylight-saving change puts between two midnights.
		// Example: 23:50 yesterday seen at 00:10 today is 1 day, so it shows the yesterday label
		// although only 20 minutes have passed.
		int days = (int) Math.round((startOfDay(now) - startOfDay(then)) / 86400000.0);
		if (days == 0) {
			// A later time on the same day gives a negative count, which is below 1 and shows the
			// just-now label.
			long minutes = (now.getTimeInMillis() - time.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			}
			if (minutes < 60) {
				return minutes + "分钟前";
			}
			return minutes / 60 + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days > 2 && days <= 10) {
			return days + "天前";
		}
		// Future days (negative counts) and anything more than 10 days back reach this plain date.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	private static long startOfDay(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}
}
