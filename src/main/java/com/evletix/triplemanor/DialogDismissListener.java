/*
 * Dialog button handler that only dismisses the dialog; the stored menu reference is not used by
 * the click.
 */
package com.evletix.triplemanor;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final MenuActivity menu;

	DialogDismissListener(MenuActivity menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
