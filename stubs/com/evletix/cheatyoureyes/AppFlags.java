/*
 * Stand-in for the offer-wall and points SDK's AppFlags (an ad service that is not rebuilt here):
 * whether an install is to be reported again.
 */
package com.evletix.cheatyoureyes;

class AppFlags {

	static boolean d = false;
}
