/*
 * Models one tile drawn on the board: its screen position, level and kind, fade alpha, animation
 * frames and a queue of pending moves. Each applyMovement call advances the first queued move by
 * one step, and each getCurrentBitmap call ticks the animation clock, so both progress at the rate
 * they are called. advance raises the level and reloads images from the panel's tile images; a
 * tile at its kind's top level becomes kind 4 instead.
 */
package com.evletix.triplemanor;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * an element is a single entity to be drawn to the screen
 */
public class Element {
	
	private ArrayList<Bitmap> images = null; // images for the tiles
	private int posX; // screen x coordinate
	private int posY; // screen y coordinate
	private int[] tileCoords = new int[2]; // the tile coordinates relative to board
	private int alpha = 255; // initial transparency
	private int imageIndex; // level of the tile, selects its images
	private int kind; // the kind of tile
	private boolean done = false;
	private boolean finished;
	private int tileSize; // size of single tile
	private int border; // size of border
	private int topPanel; // height of the top panel
	private int stepSize; // number of steps to animate
	
	// steps taken in the current movement
	private int stepCount;
	// pending movements as int arrays: [direction (1 up, 2 right, 3 down, 4 left), target column, target row]
	private ArrayList<int[]> movements;
	
	private int frame;
	
	private int animationTick;
	
	private boolean animating;
	
	public Element() {
		
	}
	
	/**
	 * create a new element
	 */
	public Element(int posX, int posY, int imageIndex,
				   int kind, Panel panel) {
		this.posX = posX;
		this.posY = posY;
		this.imageIndex = imageIndex;
		this.kind = kind;
		this.finished = false;
		loadImages(this.imageIndex, this.kind, panel);
		this.tileSize = panel.getTileSize();
		// A step moves tileSize/stepSize pixels, about 4; with tileSize 64, stepSize is 16 and
		// each step moves 4 px.
		this.stepSize = tileSize/4;
		this.stepCount = 0;
		this.frame = 0;
		this.animationTick = 0;
		this.animating = false;
		this.movements = new ArrayList<int[]>();
		this.border = panel.getBorder();
		this.topPanel = panel.getTopPanel();
	}
	
	/**
	 * Lowers alpha by 10 per call and clamps it at 0; from 255 it reaches 0 on the 26th call.
	 */
	public void fade() {
		alpha -= 10;
		if(alpha < 0) {
			alpha = 0;
		}
	}
	
	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}
	
	/**
	 * Resets frame because the new image list may be shorter than the old one.
	 */
	public void loadImages(int level, int type, Panel panel) {
		images = panel.getImages().getTileImages(level, type);
		frame = 0;
	}
	
	public void advance(Panel panel) {
		// With top-level counts of {9,2,4,3}, as in TileAtlas, a kind 2 tile at level 2 becomes
		// kind 4 level 1, while a kind 1 tile at level 5 moves to level 6.
		if(getKind() == 1 && getImageIndex() == panel.getImages().getLevelCounts()[0]||
				getKind() == 2 && getImageIndex() == panel.getImages().getLevelCounts()[1] ||
				getKind() == 3 && getImageIndex() == panel.getImages().getLevelCounts()[2]) {
			setImageIndex(1);
			setKind(4);
		}
		else {
			imageIndex += 1;
		}
		loadImages(imageIndex, getKind(), panel);
	}
	
	public void setAnimating(boolean animating) {
		this.animating = animating;
	}
	
	public void addMovement(int[] movement) {
		movements.add(movement);
	}
	
	public int getAlpha() {
		return alpha;
	}
	public void setPosX(int posX) {
		this.posX = posX;
	}
	public void setTileCoords(int[] tileCoords) {
		this.tileCoords = tileCoords;
	}
	public void setDone(boolean done) {
		this.done = done;
	}
	public void setPosY(int posY) {
		this.posY = posY;
	}
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public int[] getTileCoords() {
		return tileCoords;
	}
	public int getImageIndex() {
		return imageIndex;
	}
	
	public Paint createPaint() {
		Paint bitmapPaint = new Paint();
		bitmapPaint.setARGB(alpha, 255, 255, 255);
		return bitmapPaint;
	}
	
	public Bitmap getCurrentBitmap() {
		Bitmap currentFrame;
		// Kind 3 level 2 tiles always cycle, other tiles only while animating. The frame advances
		// every 5 calls and animating clears on wrap, so a tile with 5 images plays one 25-call
		// loop and then rests on image 0.
		if(animating || (getImageIndex() == 2 && getKind() == 3)) {
			animationTick ++;
			if(animationTick >= 5) {
				animationTick = 0;
				frame ++;
				if(frame == images.size()) {
					frame = 0;
					animating = false;
				}
			}
			currentFrame = images.get(frame);
		}
		else {
			currentFrame = images.get(0);
		}
		return currentFrame;
	}
	public int getPosX() {
		return posX;
	}
	public int getPosY() {
		return posY;
	}
	public int getKind() {
		return kind;
	}
	public boolean isDone() {
		return done;
	}
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Only the head of the queue moves, and it is removed once finished, so moves run in the order
	 * they were added.
	 */
	public void applyMovement() {
		if(movements.size() > 0) {
			switch (movements.get(0)[0]) {
				case 1:
					moveUp();
					break;
				case 2:
					moveRight();
					break;
				case 3:
					moveDown();
					break;
				case 4:
					moveLeft();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Steps while stepCount is at most stepSize, so stepSize+1 steps, then snaps on the next call.
	 * With tileSize 64 that is 17 steps of 4 px, then a snap to row*64+border+topPanel and removal
	 * of the move.
	 */
	public void moveDown() {
		if(stepCount <= stepSize) {
			setPosY(getPosY() + (tileSize)/stepSize);
			stepCount += 1;
		}
		else {
			stepCount = 0;
			setPosY(movements.get(0)[2] * tileSize + border + topPanel);
			movements.remove(0);
		}
	}
	public void moveLeft() {
		if(stepCount <= stepSize) {
			setPosX(getPosX() - (tileSize)/stepSize);
			stepCount += 1;
		}
		else {
			stepCount = 0;
			setPosX(movements.get(0)[1] * tileSize + border);
			movements.remove(0);
		}
	}
	public void moveRight() {
		if(stepCount <= stepSize) {
			setPosX(getPosX() + (tileSize)/stepSize);
			stepCount += 1;
		}
		else {
			stepCount = 0;
			setPosX(movements.get(0)[1] * tileSize + border);
			movements.remove(0);
		}
	}
	public void moveUp() {
		if(stepCount <= stepSize) {
			setPosY(getPosY() - (tileSize)/stepSize);
			stepCount += 1;
		}
		else {
			stepCount = 0;
			setPosY(movements.get(0)[2] * tileSize + border + topPanel);
			movements.remove(0);
		}
	}
	
	@Override
	public String toString() {
		return "Element [posX=" + posX + ", posY=" + posY + ", level="
				+ imageIndex + "]";
	}
}
