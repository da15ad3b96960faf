/*
 * Click handler that switches the current photo's ImageView to MATRIX scaling first, because an
 * image matrix only takes effect in that mode, and then applies the activity's matrix scale.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.ImageView;

final class MatrixClickListener implements View.OnClickListener {
	MatrixClickListener(PhotoActivity activity){
		this.activity = activity;
	}
	
	final PhotoActivity activity;

	@Override
	public void onClick(View v) {
		((ImageView)activity.imageViews.get(activity.currentIndex)).setScaleType(ImageView.ScaleType.MATRIX);
		activity.applyMatrixScale();
	}

}
