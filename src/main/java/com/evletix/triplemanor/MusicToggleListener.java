/*
 * Flips the menu's shared music flag on click, swaps the icon, pauses or restarts playback, then
 * saves the new setting so it persists.
 */
package com.evletix.triplemanor;

import android.view.View;

class MusicToggleListener implements View.OnClickListener {
	final MenuActivity menu;
	

	MusicToggleListener(final MenuActivity menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		if(MenuActivity.musicOn) {
			menu.soundImage.setImageResource(R.drawable.music_off_1);
			MenuActivity.musicOn = false;
			menu.bgMusic.pause();
		}
		else {
			menu.soundImage.setImageResource(R.drawable.music_on_1);
			MenuActivity.musicOn = true;
			menu.playMusic();
		}
		menu.saveMusicSetting(MenuActivity.musicOn);
	}
}
