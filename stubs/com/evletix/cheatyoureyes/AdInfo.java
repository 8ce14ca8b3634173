/*
 * Stand-in for the offer-wall and points SDK's AdInfo (an ad service that is not rebuilt here):
 * an ad's report address, empty with no ad server.
 */
package com.evletix.cheatyoureyes;

class AdInfo {

	private String reportUrl = "";

	String f() {
		return reportUrl;
	}
}
