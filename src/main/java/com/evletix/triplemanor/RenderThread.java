package com.evletix.triplemanor;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {
	
	private SurfaceHolder surfaceHolder; // the holder for the panel's surface
	private volatile boolean running = false; // is the thread running?
	private Panel panel;

	public RenderThread(SurfaceHolder surfaceHolder, Panel panel) {
		this.surfaceHolder = surfaceHolder;
		this.panel = panel;
	}
	
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	@Override
	public void run() {
		Canvas c;
		while(running) {
			c = surfaceHolder.lockCanvas(null);
			try {
				synchronized(surfaceHolder) {
					// if the game is paused, only draw the paused screen
					if(panel.getPaused()) {
						panel.drawPauseScreen(c);
					}
					else if(panel.getExit()) {
						panel.drawOverlay(c);
					}
					else {
						panel.drawFrame(c);
						panel.drawScene(c);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				// do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}
}
