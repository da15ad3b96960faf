/*
 * Click handler that closes the app mark screen by finishing the activity it was built with.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

final class MarkCloseClickListener implements OnClickListener
{
	final NativeAppMarkActivity activity;
	
    MarkCloseClickListener(NativeAppMarkActivity activity)
    {
    	this.activity = activity;
    }

    public void onClick(View v)
    {
    	activity.finish();
    }
}
