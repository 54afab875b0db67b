/*
 * App-wide statics: the page size, two refresh flags, and a helper that opens the system share
 * chooser with plain text.
 */
package com.caltevo.en_mypro_util;

import android.content.Context;
import android.content.Intent;

public class ShareVar {
	// 每页条数，列表据此判断是否还有下一页
	public static int PerPageCount = 20;
	// 发布成功后通知空气质量/我与环境列表刷新
	public static boolean kqzlrefresh = false;
	public static boolean wyhjrefresh = false;

	// 用系统分享面板分享标题和链接
	public static void fenxiang(Context context, String title, String url, String image) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The subject is the title, and the body is the title and link separated by a space; the
		// image argument is not used.
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
