/*
 * Click handler that launches the game activity from the menu without clearing any saved game,
 * unlike the confirm-start handler.
 */
package com.evletix.triplemanor;

import android.content.Intent;
import android.view.View;

class StartGameListener implements View.OnClickListener {
	final MenuActivity menu;
	

	StartGameListener(final MenuActivity menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(menu, TriplePXActivity.class);
		menu.startActivity(intent);
	}
}
