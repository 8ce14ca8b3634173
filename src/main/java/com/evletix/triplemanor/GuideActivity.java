/*
 * Full-screen activity that shows the guide image from its layout, scaled to fill the view. It has
 * no menu and no other behaviour.
 */
package com.evletix.triplemanor;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class GuideActivity extends Activity {
	
	ImageView guideImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, or Android throws when the title feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		guideImage = (ImageView)findViewById(R.id.guide_iv);
		guideImage.setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu with no items.
		return true;
	}

}
