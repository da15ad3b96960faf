/*
 * Hides the slide panel, shows the content view again, clears panelShown and then asks the
 * activity to update its layout.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.welmerex.gaea.client.image.AppUtils;

final class DeskTopHidePanelClickListener implements View.OnClickListener {
	
	final DeskTopActivity activity;
	
	DeskTopHidePanelClickListener (DeskTopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.panelShown = false;
		activity.slidePanel.setVisibility(View.GONE);
		activity.contentView.setVisibility(View.VISIBLE);
		// The slide-out animation is looked up by resource name at runtime through
		// AppUtils.getResourceId.
		activity.slidePanel.setAnimation(AnimationUtils.loadAnimation(activity,
				AppUtils.getResourceId(activity, "R.anim.exmobi_slide_left_out")));
		activity.updateLayout();
	}
}
