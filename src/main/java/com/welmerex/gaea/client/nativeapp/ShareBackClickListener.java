/*
 * Back handler for the share screen: it removes its activity through GaeaMain.removeActivity, then
 * sets slide-right enter and exit animations looked up by resource name.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;

final class ShareBackClickListener implements OnClickListener
{
	final NaiveShareClientActivity activity;
	
    ShareBackClickListener(NaiveShareClientActivity activity)
    {
    	this.activity = activity;
    }

    public void onClick(View v)
    {
    	GaeaMain.removeActivity(activity);
        activity.overridePendingTransition(AppUtils.getResourceId(activity, "R.anim.exmobi_slide_right_in"), 
            		AppUtils.getResourceId(activity, "R.anim.exmobi_slide_right_out"));
    }
}
