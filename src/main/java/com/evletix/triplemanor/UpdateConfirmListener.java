/*
 * Dialog button handler that starts the update service, passing isAPK as true and the app name's
 * string id as titleId in the extras.
 */
package com.evletix.triplemanor;

import android.content.DialogInterface;
import android.content.Intent;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final MenuActivity menu;

	UpdateConfirmListener(MenuActivity menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent updateIntent = new Intent(menu, UpdateService.class);
		updateIntent.putExtra("isAPK", true);
		updateIntent.putExtra("titleId", R.string.app_name);
		menu.startService(updateIntent);
	}
}
