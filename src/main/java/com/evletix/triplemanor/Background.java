/*
 * Loads and scales the two background bitmaps once and keeps a single shared instance. It also
 * stores scroll offsets that callers set and read; the Panel is used only for its resources.
 */
package com.evletix.triplemanor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Background {
	
	private Bitmap background1 = null;
	private Bitmap background2 = null;
	private int offsetX = 0;
	private int offsetY = 0;
	
	private static Background instance = null;
	
	/**
	 * The height parameter comes before the width. The first image becomes screenWidth wide and
	 * screenWidth plus 73 tall, so a 480-wide screen gives 480 by 553; the second becomes a
	 * screenHeight square.
	 */
	public Background(Panel panel, int screenHeight, int screenWidth) {
		this.background1 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(panel.getResources(), 
												R.drawable.background1),
				screenWidth,
				screenWidth+17+56,
				false);
		this.background2 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(panel.getResources(), 
						R.drawable.background2),
				screenHeight,
				screenHeight,
				false);
	}
	
	/**
	 * Builds the instance on the first call only; later calls ignore their arguments and return
	 * the images at their original scale.
	 */
	public static Background getInstance(Panel panel, int screenHeight, int screenWidth) {
		if(instance == null) {
			instance = new Background(panel, screenHeight, screenWidth);
		}
		return instance;
	}
	
	public Bitmap getBackground1() {
		return background1;
	}

	public Bitmap getBackground2() {
		return background2;
	}
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}
}
