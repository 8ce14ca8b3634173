/*
 * Dialog button click listener that only dismisses the dialog; the stored MenuActivity is not read
 * by the click handler.
 */
package com.evletix.triplemanor;

import android.content.DialogInterface;

class MenuDismissListener implements DialogInterface.OnClickListener {
	final MenuActivity menuActivity;
	
	MenuDismissListener(MenuActivity menuActivity){
		this.menuActivity = menuActivity;
	}
//隐藏窗体
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
