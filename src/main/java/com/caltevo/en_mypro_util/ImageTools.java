/*
 * Two bitmap helpers. One decodes an image file at a reduced size close to a target. The other
 * writes a bitmap as a JPEG at quality 90 into an en_mypro folder on external storage and returns
 * the file path.
 */
package com.caltevo.en_mypro_util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	// 按目标宽高缩小采样读取图片，读不到时返回null
	public static Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels. An unreadable file
		// leaves them at zero or below, and the method returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size while the next halving still meets both targets. Example:
		// 4000x3000 aimed at 1000x750 goes 1, then 2, then 4 (1000x750 still fits), and stops
		// before 8, so it decodes at 1000x750.
		while (options.outWidth / (sampleSize * 2) >= outWidth
				&& options.outHeight / (sampleSize * 2) >= outHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	// 把图片存成jpg放到sd卡的en_mypro目录，返回文件绝对路径，失败返回""
	public static String savaPhotoToLocal(Intent data, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "en_mypro");
		if (!dir.exists() && !dir.mkdirs()) {
			return "";
		}
		// Each call writes a new file named after the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
