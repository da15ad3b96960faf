/*
 * Drives a five-step slide animation for an EmphasisView, one step per message received, while the
 * owner's step counter holds the progress between messages. Codes 1015, 1016 and 1017 grow the
 * bounds by stepSize per step: downward, upward by also lowering y, and upward while also moving
 * origin. Codes 1018, 1019 and 1020 shrink them in the matching ways. Once a message arrives with
 * step at 5, the step resets to 0. Growing animations then clear animating and snap bounds back to
 * startHeight and startY if they differ, while shrinking ones clear animatingReverse, drop the
 * context menu and hide the page.
 */
package com.welmerex.gaea.client.html.view;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;

final class SlideAnimHandler extends Handler {
    final EmphasisView owner;

    SlideAnimHandler(EmphasisView top) {
        owner = top;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

        // With stepSize 20 and height 0, five messages raise the height to 100, and the sixth ends
        // the animation, snapping to startHeight if the height differs.
        case 1015:
            if (owner.step < 5) {
                owner.bounds.height = owner.bounds.height + owner.stepSize;
                owner.notifyPageChange();
                owner.step++;
            } else {
                owner.step = 0;
                owner.animating = false;

                if (owner.bounds.height != owner.startHeight
                        || owner.bounds.y != owner.startY) {
                    owner.bounds.height = owner.startHeight;
                    owner.bounds.y = owner.startY;
                    owner.notifyPageChange();
                }
            }
            break;
        // The height grows while y moves up by the same amount, so the bottom edge stays fixed.
        case 1016:
            if (owner.step < 5) {
                owner.bounds.height = owner.bounds.height + owner.stepSize;
                owner.bounds.y = owner.bounds.y - owner.stepSize;
                owner.notifyPageChange();
                owner.step++;
            } else {
                owner.animating = false;
                owner.step = 0;

                if (owner.bounds.height != owner.startHeight
                        || owner.bounds.y != owner.startY) {
                    owner.bounds.height = owner.startHeight;
                    owner.bounds.y = owner.startY;
                    owner.notifyPageChange();
                }
            }
            break;
        // Closing steps call applyBounds instead of notifyPageChange, and the final message hides
        // the owner's page.
        case 1018:
            if (owner.step < 5) {
                owner.bounds.height = owner.bounds.height - owner.stepSize;
                owner.applyBounds();
                owner.step++;
            } else {
                owner.step = 0;
                owner.animatingReverse = false;
                owner.getDocument().contextMenu = null;
                GaeaMain.getInstance().hidePage(owner.getDocument());
                owner.applyBounds();
            }
            break;

        // The height shrinks while y moves down by the same amount, so the bottom edge stays fixed
        // while it closes.
        case 1019:
            if (owner.step < 5) {
                owner.bounds.height = owner.bounds.height - owner.stepSize;
                owner.bounds.y = owner.bounds.y + owner.stepSize;
                owner.applyBounds();
                owner.step++;
            } else {
                owner.step = 0;
                owner.animatingReverse = false;
                owner.getDocument().contextMenu = null;
                GaeaMain.getInstance().hidePage(owner.getDocument());
                owner.applyBounds();
            }
            break;

        // Like 1016, but origin.y moves with y and is pushed through applyOrigin before each
        // redraw.
        case 1017:
            if (owner.step < 5) {
                owner.bounds.height = owner.bounds.height + owner.stepSize;
                owner.bounds.y = owner.bounds.y - owner.stepSize;
                owner.origin.y = owner.origin.y - owner.stepSize;
                owner.applyOrigin();
                owner.notifyPageChange();
                owner.step++;
            } else {
                owner.animating = false;
                owner.step = 0;

                if (owner.bounds.height != owner.startHeight
                        || owner.bounds.y != owner.startY) {
                    owner.bounds.height = owner.startHeight;
                    owner.bounds.y = owner.startY;
                    owner.applyOrigin();
                    owner.notifyPageChange();
                }
            }
            break;

        // Reverses 1017: the bounds and origin move down together while the height shrinks, then
        // the page is hidden.
        case 1020:
            if (owner.step < 5) {
                owner.bounds.height = owner.bounds.height - owner.stepSize;
                owner.bounds.y = owner.bounds.y + owner.stepSize;
                owner.origin.y = owner.origin.y + owner.stepSize;
                owner.applyOrigin();
                owner.applyBounds();
                owner.step++;
            } else {
                owner.step = 0;
                owner.animatingReverse = false;
                owner.getDocument().contextMenu = null;
                GaeaMain.getInstance().hidePage(owner.getDocument());
                owner.applyBounds();
            }
            break;
        }
    }
}
