package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * Dismiss {@link PopupWindow} if user click outside.
 */
final class TouchDismissListener implements View.OnTouchListener{
    
    /**
     * {@link PopupWindow} that being processed
     */
	final HandwritingClearPopup popup;
	final android.app.Activity activity;
    
    /**
     * @param pop {@link #popup}
     * @param ac the activity used to resolve resource ids
     */
    TouchDismissListener(HandwritingClearPopup pop,android.app.Activity ac){
        popup = pop;
        activity = ac;
    }

    /**
     * Called when a touch event is dispatched to a view. This allows listeners
     * to get a chance to respond before the target view.
     *
     * @param v The View the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     *        the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onTouch(View v,MotionEvent event) {
        // Top edge of the popup's inner layout. A finger lifted above it, in the area outside the
        // layout, dismisses the popup.
        int top = popup.contentView
        .findViewById(AppUtils.getResourceId(activity, "R.id.exmobi_pop_layout"))
        .getTop();
        int y=(int) event.getY();
        // Only ACTION_UP dismisses, so a drag that starts above the layout closes the popup only
        // when the finger lifts there.
        if(event.getAction()==MotionEvent.ACTION_UP){
            if(y<top){
                popup.dismiss();
            }
        }
        // Always true, so every touch is consumed, including touches inside the layout.
        return true;
    }
}
