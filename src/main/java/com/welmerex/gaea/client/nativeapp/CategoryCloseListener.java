/*
 * Click handler that closes the category detail screen by calling finish on the activity it was
 * built with.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

final class CategoryCloseListener implements OnClickListener
{
	final NativeCategoryDetailActivity activity;
	
	CategoryCloseListener(NativeCategoryDetailActivity activity)
	{
		this.activity = activity;
	}
	
    public void onClick(View v)
    {
    	activity.finish();
    }
}
