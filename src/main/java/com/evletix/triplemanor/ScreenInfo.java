/*
 * Holds screen width and height as shared static values, both 0 until assigned.
 */
package com.evletix.triplemanor;

public class ScreenInfo {

	public static int width = 0;
	public static int height = 0;

}
