/*
 * Dialog key listener that dismisses the dialog when the back key arrives, then returns false so
 * the event is not reported as handled.
 */
package com.evletix.triplemanor;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener{
	final TriplePXActivity activity;
	
	BackKeyListener(TriplePXActivity activity){
		this.activity = activity;
	}
	
	//监听返回键
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			dialog.dismiss();
		}
		return false;
	}
}
