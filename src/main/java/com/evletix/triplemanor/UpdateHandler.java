/*
 * Receives the download result message and updates the service's notification: on 0 it checks the
 * package signature, then offers to install or reports failure; on 1 it reports failure. Each case
 * ends with the service stopping itself.
 */
package com.evletix.triplemanor;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Arrays;

class UpdateHandler extends Handler {
	final UpdateService service;
	
	UpdateHandler(UpdateService service){
		this.service = service;
	}
    
	//处理Handler消息的分配
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				//下载完成则通知点击安装
				if(service.isApk && !hasMatchingSignature(service.apkFile)){
					service.apkFile.delete();
					service.notification.setLatestEventInfo(service, "三消庄园", "下载失败。", service.pendingIntent);
					service.notificationManager.notify(0, service.notification);
				}else if(service.isApk){
					Uri uri = Uri.fromFile(service.apkFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,"application/vnd.android.package-archive");
					// The install notification opens the downloaded file as a package archive
					// through ACTION_VIEW.
					service.pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
					service.notification.defaults = Notification.DEFAULT_SOUND;
					service.notification.setLatestEventInfo(service, "三消庄园", "下载完成,点击安装。",
							service.pendingIntent);
					service.notificationManager.notify(0, service.notification);
				}
				// The service stops whether or not installing was offered.
				service.stopSelf();
				break;
				
			// Failure reuses whatever pendingIntent the service already holds.
			case 1:
				service.notification.setLatestEventInfo(service, "三消庄园", "下载失败。", service.pendingIntent);	
				service.notificationManager.notify(0, service.notification);
				service.stopSelf();
			    break;
			    
			// Any other code just stops the service.
			default:
				service.stopSelf();
				break;
		}
	}

	//比较安装包签名与当前应用签名
	private boolean hasMatchingSignature(File apk) {
		// Any exception, including a missing or unreadable file, counts as a mismatch, so the
		// caller deletes the file.
		try {
			PackageManager pm = service.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, carries no signatures, or names a package
			// other than this app.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !service.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(service.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// the count and the order must match.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}
}
