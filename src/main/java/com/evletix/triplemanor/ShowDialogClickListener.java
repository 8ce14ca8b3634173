/*
 * Click listener that shows the shop dialog, building it from the activity's dialog view on the
 * first click and reusing it after that.
 */
package com.evletix.triplemanor;

import android.app.AlertDialog;
import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
	final TriplePXActivity activity;
	
	ShowDialogClickListener(TriplePXActivity activity){
		this.activity = activity;
	}
    
	//显示窗体
	public void onClick(View v) {
		if (activity.dialog == null) {
			activity.dialog = new AlertDialog.Builder(activity).setView(activity.dialogView).show();
		} else {
			// Only a reshow refreshes the points label, to the sum of local and server points; the
			// first show displays the view as it is.
			activity.pointsText.setText(String.valueOf(TriplePXActivity.localPoints + TriplePXActivity.serverPoints));
			activity.dialog.show();
		}
	}
}
