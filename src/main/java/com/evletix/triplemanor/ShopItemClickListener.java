/*
 * Handles a tap on a shop row by charging its price, first from local points and then from server
 * points, and telling the panel what to insert. Rows map to prices and setToInsertType arguments
 * in the switch; when payment fails, a toast explains why and the dialog stays open.
 */
package com.evletix.triplemanor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * Shop list click handler. Every row follows one pattern: check the price, pay, call
 * panel.setToInsertType, then close the dialog.
 */
class ShopItemClickListener implements AdapterView.OnItemClickListener{
	final TriplePXActivity activity;
	
	ShopItemClickListener(TriplePXActivity activity){
		this.activity = activity;
	}
    
	//监听物品栏项目点击
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside 0 to 8 match no case, so nothing is charged and the dialog stays open.
		switch(position){
			case 0:
				// Row 0 costs 100; a purchase fully covered by local points needs no network.
				if(TriplePXActivity.localPoints >= 100){
					activity.deductPoints(100);
					activity.panel.setToInsertType(0, 1);
					activity.dialog.dismiss();
				}else{
					// Local points alone fall short, so the combined total is checked before
					// server points are used.
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 100){
						// Network is required only when server points must cover part of the
						// price.
						if(activity.isNetworkAvailable()){
						    // The server share is computed from localPoints before deductPoints
						    // runs; reversing the two calls would read localPoints after the
						    // deduction. Example: local 30, price 100 spends 70 server points,
						    // then deducts 30 local.
						    activity.spendServerPoints(100 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(0, 1);
						    // The dialog closes only after a successful payment; every failure
						    // branch leaves it open.
						    activity.dialog.dismiss();
						}else{
							Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
						}
					}else{
						// Reached when local plus server points are below the price, with or
						// without network.
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Rows 1 to 6 each cost 20. Only the setToInsertType arguments differ between them.
			case 1:
				if(TriplePXActivity.localPoints >= 20){
					activity.deductPoints(20);
					activity.panel.setToInsertType(0, 2);
					activity.dialog.dismiss();
				}else{
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 20){
						if(activity.isNetworkAvailable()){
						    activity.spendServerPoints(20 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(0, 2);
						    activity.dialog.dismiss();
						}else{
							Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Rows 2 to 6 pass first arguments 3 to 7 in order, each with a second argument of 1.
			case 2:
				if(TriplePXActivity.localPoints >= 20){
					activity.deductPoints(20);
					activity.panel.setToInsertType(3, 1);
					activity.dialog.dismiss();
				}else{
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 20){
					    if(activity.isNetworkAvailable()){
					    	// Example: local 5 with price 20 spends 15 server points, then deducts
					    	// the remaining 5 local.
					    	activity.spendServerPoints(20 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(3, 1);
						    activity.dialog.dismiss();
					    }else{
					    	Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
					    }
					}else{
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 3:
				if(TriplePXActivity.localPoints >= 20){
					activity.deductPoints(20);
					activity.panel.setToInsertType(4, 1);
					activity.dialog.dismiss();
				}else{
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 20){
						if(activity.isNetworkAvailable()){
						    activity.spendServerPoints(20 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(4, 1);
						    activity.dialog.dismiss();
						}else{
							Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 4:
				if(TriplePXActivity.localPoints >= 20){
					activity.deductPoints(20);
					activity.panel.setToInsertType(5, 1);
					activity.dialog.dismiss();
				}else{
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 20){
						if(activity.isNetworkAvailable()){
						    activity.spendServerPoints(20 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(5, 1);
						    activity.dialog.dismiss();
						}else{
							Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 5:
				if(TriplePXActivity.localPoints >= 20){
					activity.deductPoints(20);
					activity.panel.setToInsertType(6, 1);
					activity.dialog.dismiss();
				}else{
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 20){
						if(activity.isNetworkAvailable()){
						    activity.spendServerPoints(20 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(6, 1);
						    activity.dialog.dismiss();
						}else{
							Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 6:
				if(TriplePXActivity.localPoints >= 20){
					activity.deductPoints(20);
					activity.panel.setToInsertType(7, 1);
					activity.dialog.dismiss();
				}else{
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 20){
						if(activity.isNetworkAvailable()){
						    activity.spendServerPoints(20 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(7, 1);
						    activity.dialog.dismiss();
						}else{
							Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Row 7 also costs 20, passing 3 and 3.
			case 7:
				if(TriplePXActivity.localPoints >= 20){
					activity.deductPoints(20);
					activity.panel.setToInsertType(3, 3);
					activity.dialog.dismiss();
				}else{
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 20){
						if(activity.isNetworkAvailable()){
						    activity.spendServerPoints(20 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(3, 3);
						    activity.dialog.dismiss();
						}else{
							Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Row 8 costs 80, the second highest price, and passes 4 and 3.
			case 8:
				if(TriplePXActivity.localPoints >= 80){
					activity.deductPoints(80);
					activity.panel.setToInsertType(4, 3);
					activity.dialog.dismiss();
				}else{
					// Example: local 50 and server 40 make 90, which covers 80, so 30 comes from
					// the server.
					if(TriplePXActivity.localPoints + TriplePXActivity.serverPoints >= 80){
						if(activity.isNetworkAvailable()){
						    activity.spendServerPoints(80 - TriplePXActivity.localPoints);
						    activity.deductPoints(TriplePXActivity.localPoints);
						    activity.panel.setToInsertType(4, 3);
						    activity.dialog.dismiss();
						}else{
							Toast.makeText(activity, "请连接网络！", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, TriplePXActivity.insufficientPointsText, Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}
}
