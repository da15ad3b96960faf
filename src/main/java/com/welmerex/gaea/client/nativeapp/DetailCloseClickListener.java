/*
 * Click handler that closes the app detail screen by finishing the activity it was built with.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

final class DetailCloseClickListener implements OnClickListener
{
	final NativeAppDetialActivity activity;
	
    DetailCloseClickListener(NativeAppDetialActivity activity)
    {
    	this.activity = activity;
    }

    public void onClick(View v)
    {
    	activity.finish();
    }
}
