/*
 * Downloads the file at the URL passed in the path extra on a background thread. It saves the file
 * under the app's external files directory, or the internal files directory when that is
 * unavailable, then launches the system package installer on it. Any failure shows a toast on the
 * main thread, and the service stops itself once the attempt ends either way.
 */
package com.caltevo.en_mypro_activity;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.evnovo.zutilbuaa.ZGToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载"path"指向的安装包，下载完后打开系统安装界面。
 */
public class UpdataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding returns no interface.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String path = intent.getStringExtra("path");
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = getExternalFilesDir(null);
				if (dir == null) {
					dir = getFilesDir();
				}
				// The file name is everything after the last '/', so .../files/app.apk gives
				// app.apk; with no '/', lastIndexOf returns -1 and the whole path is used.
				File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					// Any final status other than 200 counts as a failure and goes to the catch
					// block.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					// Copies in 8 KB chunks; read returns -1 only at the end of the stream.
					byte[] buffer = new byte[8192];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();
					conn.disconnect();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					// Required because the activity is started from a service context rather than
					// from an activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (IOException e) {
					e.printStackTrace();
					// Toasts need a looper thread, so the message is posted to the main thread
					// instead of being shown from this worker.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ZGToastUtil.showShortToast(UpdataService.this, "下载失败");
						}
					});
				}
				// Reached after a success and after a caught IOException alike, which ends the
				// service.
				stopSelf();
			}
		}).start();
		// If the process is killed during the download, the service is not restarted.
		return START_NOT_STICKY;
	}
}
