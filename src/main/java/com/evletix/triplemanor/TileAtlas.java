/*
 * Decodes each tile image once, scaled to the panel's tile size, and hands the images out by kind
 * and level. One shared instance is kept, so the bitmaps load a single time. getTileImages builds
 * a fresh list on each call that points at the shared bitmaps: one image for most levels and five
 * frames for kind 3 level 1. The level counts tell callers the highest level of each kind.
 */
package com.evletix.triplemanor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public class TileAtlas {
	/**
	 * Indexed by kind minus 1. The lowest level differs by kind: 0 for kinds 1 and 2, but 1 for
	 * kinds 3 and 4, as getTileImages shows.
	 */
	private int[] levelCounts = { 9, // highest level of type 1 tiles
			2, // highest level of type 2 tiles
			4, // highest level of type 3 tiles
			3, // highest level of type 4 tiles
	};

	/**
	 * Kind 1 images for levels 0 through 9, one bitmap per level.
	 */
	private Bitmap type1Level0;
	private Bitmap type1Level1;
	private Bitmap type1Level2;
	private Bitmap type1Level3;
	private Bitmap type1Level4;
	private Bitmap type1Level5;
	private Bitmap type1Level6;
	private Bitmap type1Level7;
	private Bitmap type1Level8;
	private Bitmap type1Level9;

	/**
	 * Kind 2 images for levels 0 through 2.
	 */
	private Bitmap type2Level0;
	private Bitmap type2Level1;
	private Bitmap type2Level2;

	/**
	 * The five kind 3 level 1 images, returned together in this order as animation frames.
	 */
	private Bitmap type3Variant1;
	private Bitmap type3Variant2;
	private Bitmap type3Variant3;
	private Bitmap type3Variant4;
	private Bitmap type3Variant5;
	/**
	 * Single images for kind 3 levels 2 to 4.
	 */
	private Bitmap type3Level2;
	private Bitmap type3Level3;
	private Bitmap type3Level4;

	/**
	 * Kind 4 images for levels 1 to 3; kind 4 has no level 0.
	 */
	private Bitmap type4Level1;
	private Bitmap type4Level2;
	private Bitmap type4Level3;

	private static TileAtlas instance = null;

	/**
	 * Each of the 24 bitmaps is decoded from resources up front and scaled to a tileSize square
	 * with filtering on. A different tile size therefore needs a new atlas.
	 */
	public TileAtlas(Panel panel) {
		this.type1Level0 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level0type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level1type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level2type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level3type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level4type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level5type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level6type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level7type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level8type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type1Level9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level9type1), panel.getTileSize(), panel.getTileSize(), true);
		this.type2Level0 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level0type2), panel.getTileSize(), panel.getTileSize(), true);
		this.type2Level1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level1type2), panel.getTileSize(), panel.getTileSize(), true);
		this.type2Level2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level2type2), panel.getTileSize(), panel.getTileSize(), true);
		this.type3Variant1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level1type31), panel.getTileSize(), panel.getTileSize(), true);
		this.type3Variant2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level1type32), panel.getTileSize(), panel.getTileSize(), true);
		this.type3Variant3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level1type33), panel.getTileSize(), panel.getTileSize(), true);
		this.type3Variant4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level1type34), panel.getTileSize(), panel.getTileSize(), true);
		this.type3Variant5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level1type35), panel.getTileSize(), panel.getTileSize(), true);
		this.type3Level2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level2type30), panel.getTileSize(), panel.getTileSize(), true);
		this.type3Level3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level3type3), panel.getTileSize(), panel.getTileSize(), true);
		this.type3Level4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level4type3), panel.getTileSize(), panel.getTileSize(), true);
		this.type4Level1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level1type4), panel.getTileSize(), panel.getTileSize(), true);
		this.type4Level2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level2type4), panel.getTileSize(), panel.getTileSize(), true);
		this.type4Level3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
				R.drawable.level3type4), panel.getTileSize(), panel.getTileSize(), true);
	}

	/**
	 * Creates the atlas on the first call only; the first panel's tile size fixes every image
	 * size, and later panels are ignored.
	 */
	public static TileAtlas getInstance(Panel panel) {
		if (instance == null) {
			instance = new TileAtlas(panel);
		}
		return instance;
	}

	/**
	 * Returns a new list each time, so a caller can change it without affecting others, but the
	 * bitmaps inside are shared. An unknown kind or level yields an empty list, for example kind 4
	 * level 0 or kind 1 level 10.
	 */
	public ArrayList<Bitmap> getTileImages(int level, int type) {
		ArrayList<Bitmap> tileImages = new ArrayList<Bitmap>();
		switch (type) {
		// Kind 1 accepts levels 0 to 9, one image each.
		case 1:
			switch (level) {
			case 0:
				tileImages.add(this.type1Level0);
				break;
			case 1:
				tileImages.add(this.type1Level1);
				break;
			case 2:
				tileImages.add(this.type1Level2);
				break;
			case 3:
				tileImages.add(this.type1Level3);
				break;
			case 4:
				tileImages.add(this.type1Level4);
				break;
			case 5:
				tileImages.add(this.type1Level5);
				break;
			case 6:
				tileImages.add(this.type1Level6);
				break;
			case 7:
				tileImages.add(this.type1Level7);
				break;
			case 8:
				tileImages.add(this.type1Level8);
				break;
			case 9:
				tileImages.add(this.type1Level9);
				break;
			default:
				break;
			}
			break;
		// Kind 2 accepts levels 0 to 2.
		case 2:
			switch (level) {
			case 0:
				tileImages.add(this.type2Level0);
				break;
			case 1:
				tileImages.add(this.type2Level1);
				break;
			case 2:
				tileImages.add(this.type2Level2);
				break;
			default:
				break;
			}
			break;
		// Kind 3 starts at level 1, whose five variants form an animation cycle; levels 2 to 4
		// have one image each.
		case 3:
			switch (level) {
			case 1:
				tileImages.add(this.type3Variant1);
				tileImages.add(this.type3Variant2);
				tileImages.add(this.type3Variant3);
				tileImages.add(this.type3Variant4);
				tileImages.add(this.type3Variant5);
				break;
			case 2:
				tileImages.add(this.type3Level2);
				break;
			case 3:
				tileImages.add(this.type3Level3);
				break;
			case 4:
				tileImages.add(this.type3Level4);
				break;
			default:
				break;
			}
			break;
		// Kind 4 accepts levels 1 to 3.
		case 4:
			switch (level) {
			case 1:
				tileImages.add(this.type4Level1);
				break;
			case 2:
				tileImages.add(this.type4Level2);
				break;
			case 3:
				tileImages.add(this.type4Level3);
				break;
			default:
				break;
			}
			break;
		
		// Any other kind leaves the list empty.
		default:
			break;
		}
		return tileImages;
	}

	/**
	 * Returns the internal array itself, so a write by a caller changes the counts for every user.
	 */
	public int[] getLevelCounts() {
		return levelCounts;
	}

}
