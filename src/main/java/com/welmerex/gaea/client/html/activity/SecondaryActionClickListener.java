/*
 * Click handler that forwards each tap to the photo activity's onSecondaryAction method.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class SecondaryActionClickListener implements View.OnClickListener {		
	
	final PhotoActivity activity;
	SecondaryActionClickListener(PhotoActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {		
		activity.onSecondaryAction();			
	}
	
}
