/*
 * Reports an install for one offer ID in the background, then updates state on the UI thread.
 * doInBackground builds a request from static AppConnect values plus the offer ID and sends it
 * through AppConnect.t.a. Only a qualifying response is passed to AppConnect.isInstallConfirmed.
 * onPostExecute then reads and clears shared flags on the AppConnect instance and AppFlags.
 */
package com.evletix.cheatyoureyes;

import android.os.AsyncTask;
import android.widget.Toast;

class InstallReportTask extends AsyncTask<Void, Void, Boolean> {
	
	final AppConnect connect;
	private String offerId = "";//应用的ID
	
	public InstallReportTask(AppConnect connect, String offerId){
		super();
		this.connect = connect;
		this.offerId = offerId;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return reportInstall();
	}
	
	/**
	 * 根据offerId报告安装情况
	 */
    private boolean reportInstall() {
		String url = BaseUrlProvider.e() + AppConnect.aD;
		String str = AppConnect.c + "&" + AppConnect.aE + "=" + offerId;
		String signature = AppConnect.b + connect.z + offerId;
        // The x parameter comes from a fixed prefix plus the concatenated IDs, lowercased both
        // before and after AppConnect.a is applied.
        String x = AppConnect.a(("dev@mail.example" + signature).toLowerCase().getBytes()).toLowerCase();
        str += "&x=" + x;
		String response = AppConnect.t.a(url, str);
		// Confirmation is checked only when StringUtil.a rejects the response and the URL contains
		// the install path. Every other case reports false.
		if (!StringUtil.a(response)&&url.contains("receiver/install?")) {
			return AppConnect.isInstallConfirmed(connect, response);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {		
		// The call to a(offerId, 0) happens at most once per set of AppFlags.d, because the flag
		// is cleared right after it.
		if (!"true".equals(connect.aW) && !"false".equals(connect.aW)) {
			if (AppFlags.d) {
				AppConnect.getInstance(connect.a).a(this.offerId, 0);
				AppFlags.d = false;
			}
			
		}
		
		if (!StringUtil.a(connect.aV)) {
			if (connect.m) {
				Toast.makeText(connect.a, connect.aV, Toast.LENGTH_LONG).show();
			}
			// When m is false, the first message is skipped, and setting m here lets later
			// messages show.
			connect.m = true;
		}		
		
	}



}
