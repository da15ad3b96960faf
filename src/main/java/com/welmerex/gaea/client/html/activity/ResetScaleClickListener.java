/*
 * Click handler that turns off auto-fit, switches the current photo's ImageView to MATRIX scaling
 * and asks the activity to reset its scale.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.ImageView;

final class ResetScaleClickListener implements View.OnClickListener {
	ResetScaleClickListener(PhotoActivity activity){
		this.activity = activity;
	}
	
	final PhotoActivity activity;

	@Override
	public void onClick(View v) {
		activity.autoFit = false;
		((ImageView)activity.imageViews.get(activity.currentIndex)).setScaleType(ImageView.ScaleType.MATRIX);
		activity.resetScale();
	}

}
