/*
 * Press feedback for a row: pressedColor on touch down, then back to the row background,
 * textColor, on up or cancel.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

final class ItemTouchListener implements View.OnTouchListener{
	final LinearLayout layout;
	final IndexAdapter adapter;
	
	ItemTouchListener(IndexAdapter adapter,LinearLayout layout){
		this.adapter = adapter;
		this.layout = layout;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				layout.setBackgroundColor(adapter.relayout.config.pressedColor);
				break;
			}
			case MotionEvent.ACTION_CANCEL : {
				layout.setBackgroundColor(adapter.relayout.config.textColor);
				break;
			}
			case MotionEvent.ACTION_UP : {
				layout.setBackgroundColor(adapter.relayout.config.textColor);
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the row's click listener still fires.
		return false;
	}

}
