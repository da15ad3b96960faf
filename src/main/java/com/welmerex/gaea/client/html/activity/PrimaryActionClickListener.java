/*
 * Click handler that forwards each tap to the photo activity's onPrimaryAction method.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

final class PrimaryActionClickListener implements View.OnClickListener {	
	final PhotoActivity activity;
	PrimaryActionClickListener(PhotoActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view){	
		activity.onPrimaryAction();			
	}
}
