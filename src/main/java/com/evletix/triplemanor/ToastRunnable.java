/*
 * Runnable that shows a short toast with the stored context and message when run; the stored panel
 * is not read by run.
 */
package com.evletix.triplemanor;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {
	final Panel panel;
	private final Context context;
	private final String message;

	ToastRunnable(Panel panel, Context context, String message){
		this.panel = panel;
		this.context = context;
		this.message = message;
	}

	//显示提示
	public void run() {
		Toast.makeText(context, message,
				Toast.LENGTH_SHORT).show();
	}
}
