/*
 * Stand-in for the offer-wall and points SDK's BaseUrlProvider (an ad service that is not rebuilt
 * here): the ad server's base address, empty with no ad server.
 */
package com.evletix.cheatyoureyes;

class BaseUrlProvider {

	static String e() {
		return "";
	}
}
