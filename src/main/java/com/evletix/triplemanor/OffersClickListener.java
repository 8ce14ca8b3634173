/*
 * Click listener that opens the offers list through AppConnect when the network is available and
 * external storage is mounted.
 */
package com.evletix.triplemanor;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.evletix.cheatyoureyes.AppConnect;

class OffersClickListener implements View.OnClickListener {
	final TriplePXActivity activity;
	
	OffersClickListener(TriplePXActivity activity){
		this.activity = activity;
	}
    
	//显示推荐应用
	public void onClick(View v) {
		// Both conditions must hold; if either fails, a short toast asks the user to connect to
		// the network and insert an SD card.
		if(activity.isNetworkAvailable()&&TriplePXActivity.storageState.equals(Environment.MEDIA_MOUNTED))
			AppConnect.getInstance(activity).showOffers(activity);
		else 
			Toast.makeText(activity, "请连接网络并插入SD卡", Toast.LENGTH_SHORT).show();
	}

}
