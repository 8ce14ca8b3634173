/*
 * Stand-in for the offer-wall and points SDK's callback interface (an ad service that is not
 * rebuilt here): AppConnect reports a points balance, or a failure, through it.
 */
package com.evletix.cheatyoureyes;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
