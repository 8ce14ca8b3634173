/*
 * Runnable that downloads the update package into the service's apk file and reports to the
 * service handler with what 0 on success or 1 on failure.
 */
package com.evletix.triplemanor;

import android.os.Message;

class DownloadTask implements Runnable {
	final UpdateService service;
    Message message;
    
    DownloadTask(UpdateService service){
    	this.service = service;
    	message = service.handler.obtainMessage();
    }
    
    //下载方法
	public void run() {
		// Starts as success; only a non-positive download size or a thrown exception switches it
		// to 1.
		message.what = 0;
		try {
			// The directory and the empty target file are made before the download is started.
			if(!service.downloadDir.exists()){
				service.downloadDir.mkdirs();
			}
			if(!service.apkFile.exists()){
				service.apkFile.createNewFile();
			}
			long downloadSize = service.downloadFile(AppGlobals.serverAddress + "/html/sf/TripleManor/TripleManor_all_update.apk", service.apkFile);
			// A zero-byte result counts as a failed download.
			if (downloadSize <= 0) {
				message.what = 1;
			}
			service.handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();	
			message.what = 1;
			service.handler.sendMessage(message);
		}
	}
}
