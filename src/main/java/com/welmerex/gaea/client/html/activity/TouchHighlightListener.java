/*
 * Touch listener that gives an image button a pressed look. On down it uses the activity's pressed
 * background; on up or cancel it puts back the drawable from its own IconState.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.view.IconState;

/**
 * 在图片按钮按下的时候，会发光。
 *
 */
final class TouchHighlightListener implements View.OnTouchListener {
    final DownLoadManagerActivity activity;
    final ImageView view;
    final IconState panel;
    
    TouchHighlightListener(DownLoadManagerActivity activity2, ImageView img, IconState backgroundPanel) {
        activity = activity2;
        view = img;
        panel = backgroundPanel;
    }
    public boolean onTouch(View v, MotionEvent event) {
           
        switch(event.getAction()){
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            {
                view.setBackgroundDrawable(panel.drawable);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            {   
                view.setBackgroundDrawable(activity.pressedIconState.drawable);  
            }
            break;
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
