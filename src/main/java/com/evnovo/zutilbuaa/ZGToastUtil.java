/*
 * Shows a message as a short toast in the given context.
 */
package com.evnovo.zutilbuaa;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间提示
 */
public class ZGToastUtil {

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
