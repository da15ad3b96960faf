/*
 * Steps the item animation of a ProgressBarView, one step per message whose what is 1014, and
 * ignores other messages. Steps 0 to 4 each shift every item's bounds, outward or, when arg1 is
 * 11, back, and dispatch a dirty activity state for the view's document. The message that finds
 * step at 5 resets step, clears animating and scrolling, moves the view to menuOffset, toggles
 * flipped and dispatches a final state. The handler posts nothing itself, so whoever drives it
 * sends six messages per run.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ActivityState;

final class ScrollAnimHandler extends Handler {
    final ProgressBarView view;
    
    ScrollAnimHandler(ProgressBarView view) {
        super();
        this.view = view;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // flip ends as the negation of view.flipped, so each finished run toggles it, whichever
        // direction it went.
        boolean flip = false;
        switch(msg.what) {
        case 1014:
        {
            ActivityState state = null;
            // items move a fifth of their offset per step; arg1 == 11 moves them back
            if(msg.arg1 == 11) {
                int i;
                // itemCount bounds the loop, so items must hold at least that many ButtonState
                // entries, and deltaX and deltaY at least that many values.
                if(view.step < 5) {
                    for(i = 0; i < view.itemCount; ++i) {
                        ButtonState btnState = (ButtonState) view.items.get(i);
                        // Round on the return path as on the outward path, so a round trip ends
                        // where it started.
                        int stepX = (int)Math.round(((double)view.deltaX[i]) * 1 / 5);
                        // With deltaX 12, 12/5 = 2.4 rounds to 2, so five steps move 10 pixels,
                        // not 12; with 13, 2.6 rounds to 3 and they move 15.
                        btnState.bounds.x -= stepX;
                        int stepY = (int)Math.round(((double)view.deltaY[i]) * 1 / 5);
                        btnState.bounds.y -= stepY;
                    }

                    state = new ActivityState();
                    state.params = null;
                    state.htmlNode = view.getDocument();
                    // dirty is set only on moving steps; the closing state leaves it unset.
                    state.dirty = true;
                    GaeaMain.getInstance().dispatchActivityState(state);
                    ++view.step;
                    return;
                }

                view.step = 0;
                view.animating = false;
                view.scrolling = false;
                // The view's own position comes from menuOffset, not from the item moves, so it
                // lands on the same point after either direction.
                view.setPosition(view.menuOffset.x, view.menuOffset.y);
                if(!view.flipped) {
                    flip = true;
                }

                view.flipped = flip;
                state = new ActivityState();
                state.params = null;
                state.htmlNode = view.getDocument();
                GaeaMain.getInstance().dispatchActivityState(state);
                return;
            }else{
                int i;
                if(view.step < 5) {
                    for(i = 0; i < view.itemCount; ++i) {
                        ButtonState btnState = (ButtonState) view.items.get(i);
                        int stepX = (int)Math.round(((double)view.deltaX[i]) * 1 / 5);
                        btnState.bounds.x += stepX;
                        int stepY = (int)Math.round(((double)view.deltaY[i]) * 1 / 5);
                        btnState.bounds.y += stepY;
                    }

                    state = new ActivityState();
                    state.params = null;
                    state.htmlNode = view.getDocument();
                    state.dirty = true;
                    GaeaMain.getInstance().dispatchActivityState(state);
                    ++view.step;
                    return;
                }

                view.step = 0;
                view.animating = false;
                view.scrolling = false;
                view.setPosition(view.menuOffset.x, view.menuOffset.y);
                if(!view.flipped) {
                    flip = true;
                }

                view.flipped = flip;
                state = new ActivityState();
                state.params = null;
                state.htmlNode = view.getDocument();
                GaeaMain.getInstance().dispatchActivityState(state);
                return;
            }
        }
        
        default:
            break;
        }
    }
}
