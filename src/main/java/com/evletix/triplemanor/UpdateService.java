/*
 * Service that downloads an update file to external storage and reports progress in a status-bar
 * notification. onStartCommand reads the isAPK extra, picks the target file when storage is
 * mounted, prepares the notification and its tap intent, then starts a DownloadTask on a new
 * thread. downloadFile posts progress under notification id 0, so each update replaces the last.
 * It uses the notification fields that onStartCommand sets before the thread starts.
 */
package com.evletix.triplemanor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	public static String downloadPath = "/download/";
	File downloadDir = null;
	File apkFile = null;
	Boolean isApk;
	NotificationManager notificationManager = null;
	Notification notification = null;
	private Intent gameIntent = null;
	PendingIntent pendingIntent = null;
	Handler handler = new UpdateHandler(this);

	/**
	 * Copies the response to file in 4 KB chunks and returns the byte count. After closing the
	 * connection and streams, it rethrows a 404 status or any I/O failure unchanged.
	 */
	public long downloadFile(String downloadUrl, File file) {
		URL url = null;
		HttpURLConnection urlConn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			try {
				// 创建联接
				url = new URL(downloadUrl);
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestProperty("User-Agent", "PacificHttpClient");
				// 设置联接超时时间
				urlConn.setConnectTimeout(10000);
				// 设置读取数据超时时间
				urlConn.setReadTimeout(20000);
				int cl = urlConn.getContentLength();
				if (urlConn.getResponseCode() == 404) {
					throw new Exception("fail!");
				}
				in = urlConn.getInputStream();
				out = new FileOutputStream(file, false);

				byte[] buffer = new byte[4096];
				int len;
				long totalLen = 0;
				int ratio = 0;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
					totalLen += len;
					// The first chunk always notifies. After that, an update fires only when the
					// percent exceeds ratio plus 10: with ratio at 10, 21% notifies and raises
					// ratio to 20.
					if (ratio == 0 || ((int) (100 * totalLen / cl) - 10) > ratio) {
						ratio += 10;
						notification
								.setLatestEventInfo(
										UpdateService.this,
										"正在下载",
										(int) (totalLen * 100 / cl) + "%",
										pendingIntent);
						notificationManager.notify(0, notification);
					}
				}
				return totalLen;
			} finally {
				if (urlConn != null) {
					urlConn.disconnect();
				}
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} catch (Throwable t) {
			// pass checked exceptions on to the caller unchanged
			throw UpdateService.<RuntimeException>rethrow(t);
		}
	}

	/**
	 * Casting to the unchecked type parameter lets a checked Throwable escape without a throws
	 * clause. The return type only lets callers write throw, and that return is never reached.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isApk = intent.getBooleanExtra("isAPK", false);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if(isApk){
				downloadDir = new File(Environment.getExternalStorageDirectory(), downloadPath);
				apkFile = new File(downloadDir.getPath(), "TripleManor_all_update.apk");
			}
		}
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		gameIntent = new Intent(this, TriplePXActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, gameIntent, 0);
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "开始下载";
		if (isApk) {
			notification.setLatestEventInfo(this, "三消庄园", "0%", pendingIntent);
		} else {
			notification.setLatestEventInfo(this, "图片包更新", "0%", pendingIntent);
		}
		notificationManager.notify(0, notification);
		new Thread(new DownloadTask(UpdateService.this)).start();
		// Tells the system not to recreate the service if its process is killed.
		return START_NOT_STICKY;
	}

}
