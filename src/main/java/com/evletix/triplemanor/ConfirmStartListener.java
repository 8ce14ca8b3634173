/*
 * Starts a new game on click, first clearing any saved game through the menu so the launched game
 * activity begins without old progress.
 */
package com.evletix.triplemanor;

import android.content.Intent;
import android.view.View;

class ConfirmStartListener implements View.OnClickListener {
	final MenuActivity menu;
	

	ConfirmStartListener(final MenuActivity menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		if(menu.hasSavedGame()) {
			menu.clearSavedGame();
		}
		Intent intent = new Intent();
		intent.setClass(menu, TriplePXActivity.class);
		menu.startActivity(intent);
	}
}
