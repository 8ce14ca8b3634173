/*
 * Stand-in for the offer-wall and points SDK's StringUtil (an ad service that is not rebuilt
 * here): tells an empty answer.
 */
package com.evletix.cheatyoureyes;

class StringUtil {

	static boolean a(String s) {
		return s == null || s.trim().length() == 0;
	}
}
