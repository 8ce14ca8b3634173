/*
 * Click handler that opens the guide activity, using the menu as the context for the explicit
 * intent.
 */
package com.evletix.triplemanor;

import android.content.Intent;
import android.view.View;

class GuideListener implements View.OnClickListener {
	final MenuActivity menu;
	

	GuideListener(final MenuActivity menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(menu, GuideActivity.class);
		menu.startActivity(intent);
	}
}
