/*
 * Static level and stage counters shared app-wide, both starting at zero.
 */
package com.evletix.triplemanor;

public class GameState {
	
	public static int currentLevel = 0;
	public static int currentStage = 0;
	
}
