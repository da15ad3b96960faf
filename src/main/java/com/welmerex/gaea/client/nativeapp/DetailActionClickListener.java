/*
 * Click handler that forwards a tap to the detail activity's performAction, which chooses what
 * action to take.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

final class DetailActionClickListener implements OnClickListener
{
	final NativeAppDetialActivity activity;
	
    DetailActionClickListener(NativeAppDetialActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
    	activity.performAction();
    }
    
}
