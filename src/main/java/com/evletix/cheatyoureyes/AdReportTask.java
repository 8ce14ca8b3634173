/*
 * Runs one background request when executed: it hands the value from adInfo.f() and the query
 * string built in the constructor to AppConnect.t.a, and returns null as its result.
 */
package com.evletix.cheatyoureyes;

import android.os.AsyncTask;

class AdReportTask extends AsyncTask<Void, Void, Boolean> {
	final AppConnect connect;
	AdInfo adInfo;
	String requestParams;
	
	AdReportTask(AppConnect connect,AdInfo adInfo){
		super();
		this.connect = connect;
		// The query is fixed here, at construction, so later changes to these AppConnect values do
		// not reach a task that was already created.
		this.requestParams = "&publisher_app_id=" + connect.z + "&publisher_user_id=" + AppConnect.b + "&" + AppConnect.c;
		this.adInfo = adInfo;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		AppConnect.t.a(adInfo.f(), requestParams);
		return null;
	}

}
