/*
 * Builds, once per process, the scaled bitmaps and pixel positions for the board's bottom menu and
 * the sign-style dialog, deriving every size from the panel's tile size and border and the screen
 * size. The constructor does all the work in order: decode and scale the bitmaps, then place
 * items, because later positions read the scaled bitmap sizes. getInstance caches the first
 * result, and the getters only return the values fixed then.
 */
package com.evletix.triplemanor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LayoutResources {

	/**
	 * Shared cached layout; the arguments of the first getInstance call decide it, and later
	 * arguments are ignored.
	 */
	private static LayoutResources instance;

	//底部菜单位图
	private Bitmap signImage, scoreImage, itemsImage, exitButton, currentStorage, nextButton, storageButton, squareTile,
	pauseScreen, yesButton, noButton; 				
	//底部菜单组件位置
	private int boardBottom, nextBottom, storageTop, storageBottom, storageButtonX, storageBoxX, nextButtonX, nextBoxX, scoreX, scoreY, 
	itemsY, scoreWidth, signX, signY, exitX, exitY, yesX, yesY, noX, noY;			

	public LayoutResources(Panel panel,int screenWidth,int screenHeight){
		
		// The border sets the sign width and the gap between the yes and no buttons.
		int border = panel.getBorder();

			nextButton = BitmapFactory.decodeResource(panel.getResources(),R.drawable.nextcn); 
		    storageButton = BitmapFactory.decodeResource(panel.getResources(), R.drawable.storagecn);
		    squareTile = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(panel.getResources(),
		    		R.drawable.square), panel.getTileSize(), panel.getTileSize(), true);
		    yesButton = BitmapFactory.decodeResource(panel.getResources(),R.drawable.yescn);
		    // Height becomes two thirds of a tile and width keeps the aspect ratio; multiplying
		    // before dividing keeps integer precision. Example: tile 60 gives height 40, so a
		    // 120x60 image becomes 120*40/60 = 80 wide.
		    yesButton = Bitmap.createScaledBitmap(yesButton, yesButton.getWidth()*
		    		(panel.getTileSize()*2/3)/yesButton.getHeight(), (panel.getTileSize()*2/3), true);
		    noButton = BitmapFactory.decodeResource(panel.getResources(),R.drawable.nocn);
		    noButton = Bitmap.createScaledBitmap(noButton, noButton.getWidth()*(panel.getTileSize()*2/3)
		    		/noButton.getHeight(),(panel.getTileSize()*2/3), true);
		    signImage = BitmapFactory.decodeResource(panel.getResources(),R.drawable.sign);
		    // Width fills the screen minus a border on each side, height keeps the aspect ratio.
		    // Example: screen 480, border 10 gives width 460; a 400x200 image becomes 460x230.
		    signImage = Bitmap.createScaledBitmap(signImage, (screenWidth-(border*2)), ((screenWidth-(border*2)) 
		    		*signImage.getHeight())/signImage.getWidth(), true);
		    exitButton = BitmapFactory.decodeResource(panel.getResources(),R.drawable.exitcn);  
		    // Scaled by screenWidth over the already scaled sign width, a factor slightly above
		    // one. Example: screen 480, sign 460, a 100x50 image becomes 104x52.
		    exitButton = Bitmap.createScaledBitmap(exitButton, exitButton.getWidth()*screenWidth/signImage.getWidth(),
		    		exitButton.getHeight()*screenWidth/signImage.getWidth(), true);
		    pauseScreen = BitmapFactory.decodeResource(panel.getResources(),R.drawable.pausecn);
		    // The pause image is stretched to the full width and to 40 pixels less than the full
		    // height.
		    pauseScreen = Bitmap.createScaledBitmap(pauseScreen, screenWidth, screenHeight-40, true);
		
	        currentStorage = BitmapFactory.decodeResource(panel.getResources(),R.drawable.currentstorage);
	        // Width becomes one tile and height keeps the aspect ratio.
	        currentStorage = Bitmap.createScaledBitmap(currentStorage, panel.getTileSize(),panel.getTileSize()
	        		*currentStorage.getHeight()/currentStorage.getWidth(), true);
	        // The score and items images are used at their decoded size, with no scaling.
	        scoreImage = BitmapFactory.decodeResource(panel.getResources(),R.drawable.score); 
	        itemsImage = BitmapFactory.decodeResource(panel.getResources(),R.drawable.items);
	        
	        // Height becomes half a tile and width keeps the aspect ratio. Example: tile 60 and a
	        // 90x30 image give (60*90/30)/2 = 90 wide and 30 high.
	        nextButton = Bitmap.createScaledBitmap(nextButton, (panel.getTileSize()*nextButton.getWidth()/
	    		nextButton.getHeight())/2,(panel.getTileSize()/2), true);
	        storageButton = Bitmap.createScaledBitmap(storageButton, (panel.getTileSize()*
	        	storageButton.getWidth()/storageButton.getHeight())/2,(panel.getTileSize()/2), true);
	        
	        // The next button is one tile in from the border and the storage button four tiles in.
	        nextButtonX = border+panel.getTileSize();
	        storageButtonX = border+panel.getTileSize()*4;
	        // The board bottom is the grid height plus four borders plus the score image height.
	        // Example: 7 tiles of 60, border 10 and score height 50 give 420+40+50 = 510.
	        boardBottom = panel.getTileSize()*panel.getNumberOfTiles()+
				panel.getBorder()*4+scoreImage.getHeight();
	        storageTop = boardBottom;
	        // Each box sits under its button, at the same x.
	        nextBoxX = nextButtonX;
			storageBoxX = storageButtonX;
			// Each bottom is its button's top plus that button's scaled height.
			nextBottom = boardBottom+nextButton.getHeight();
			storageBottom = storageTop+storageButton.getHeight();
			// The score image sits at (1, 1), with the items image beside it at the same y.
			scoreX = 1;	
			scoreY = 1;
			scoreWidth = scoreImage.getWidth();
			itemsY = scoreY;
	        
	        // Centres the sign on the screen from its scaled size.
	        signX = screenWidth/2-signImage.getWidth()/2;
	        signY = screenHeight/2-signImage.getHeight()/2;
	        // The yes button's right edge sits one border left of centre and the no button's left
	        // edge one border right of it, leaving a gap of two borders.
	        yesX = (screenWidth/2)-(yesButton.getWidth())-border;
	        // Both buttons share a y at 17/24 of the sign height below its top.
	        yesY = signY+signImage.getHeight()*17/24;
	        noX = (screenWidth/2)+border;
	        noY = signY+signImage.getHeight()*17/24;
	        exitX = screenWidth/2-exitButton.getWidth()/2;
	        // The exit button is centred across the screen, one fifth of the sign height below its
	        // top.
	        exitY = signY+signImage.getHeight()/5;
	}
	
	public static LayoutResources getInstance(Panel panel,int screenWidth,int screenHeight){
		// The first call builds the layout, so the panel and screen size must be final by then.
		if(instance==null)
		    instance = new LayoutResources(panel,screenWidth,screenHeight);
		return instance;
	}
	
	/**
	 * Getters return the values fixed in the constructor and compute nothing.
	 */
	public Bitmap getScoreImage() {
		return scoreImage;
	}

	public Bitmap getSignImage() {
		return signImage;
	}
	
	public Bitmap getSquareTile() {
		return squareTile;
	}
	
	public Bitmap getStorageButton() {
		return storageButton;
	}
	
	public Bitmap getYesButton() {
		return yesButton;
	}
	
	public Bitmap getNextButton() {
		return nextButton;
	}
	
	public Bitmap getCurrentStorage() {
		return currentStorage;
	}
	
	public Bitmap getExitButton() {
		return exitButton;
	}
	
	public Bitmap getItemsImage() {
		return itemsImage;
	}
	
	public Bitmap getNoButton() {
		return noButton;
	}
	
	public Bitmap getPauseScreen() {
		return pauseScreen;
	}
	
	public int getNextButtonX() {
		return nextButtonX;
	}
	
	public int getNextBoxX() {
		return nextBoxX;
	}
	
	public int getExitX() {
		return exitX;
	}
	
	public int getNoX() {
		return noX;
	}
	
	public int getScoreX() {
		return scoreX;
	}
	
	public int getScoreWidth() {
		return scoreWidth;
	}

	public int getSignX() {
		return signX;
	}
	
	public int getStorageButtonX(){
		return storageButtonX;
	}
	
	public int getStorageBoxX(){
		return storageBoxX;
	}
	
	public int getYesX() {
		return yesX;
	}
	
	/**
	 * Used as the top of both the next and storage areas, since storageTop equals it.
	 */
	public int getBoardBottom() {
		return boardBottom;
	}
	
	public int getNextBottom() {
		return nextBottom;
	}
	
	public int getExitY() {
		return exitY;
	}
	
	public int getNoY() {
		return noY;
	}
	
	public int getScoreY() {
		return scoreY;
	}
	
	public int getItemsY() {
		return itemsY;
	}
	
	public int getSignY() {
		return signY;
	}
	
	public int getStorageTop() {
		return storageTop;
	}
	
	public int getStorageBottom() {
		return storageBottom;
	}
	
	public int getYesY() {
		return yesY;
	}
}
