/*
 * Runnable that restyles the install button and wires it to InstallButtonClickListener. It also
 * shows the action button, whose tap reaches the activity's performAction through
 * InstallRetryClickListener.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

final class InstallButtonRunnable implements Runnable
{
	final NativeAppDetialActivity activity;
	
    InstallButtonRunnable(NativeAppDetialActivity activity)
    {
    	this.activity = activity;
    }

    public void run()
    {
        // The drawable is looked up by resource name through AppUtils.getResourceId.
        activity.installButton.setBackgroundResource(AppUtils.getResourceId(activity, "R.drawable.exmobi_native_install_click_bg"));
        activity.installButton.setOnClickListener(new InstallButtonClickListener(this));
        activity.actionButton.setOnClickListener(new InstallRetryClickListener(this));
        activity.actionButton.setVisibility(View.VISIBLE);
     }
    
}
