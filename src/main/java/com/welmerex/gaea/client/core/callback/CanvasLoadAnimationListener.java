/*
 * Animation callback for removing a page from a PageStack2: at the start the canvas is told which
 * page animates, and at the end the owner removes the page and the canvas is told the animation
 * finished.
 */
package com.welmerex.gaea.client.core.callback;

import android.view.animation.Animation;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

final class CanvasLoadAnimationListener implements Animation.AnimationListener {

    final PageStack2 owner;
    final GaeaCanvas canvas;
    final HtmlPage page;
    final boolean animate;
    final boolean keepOpen;
    final int index;

    CanvasLoadAnimationListener(PageStack2 owner, GaeaCanvas canvas, HtmlPage page,
            boolean animate, boolean keepOpen, int index) {
        super();
        this.owner = owner;
        this.canvas = canvas;
        this.page = page;
        this.animate = animate;
        this.keepOpen = keepOpen;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The stack size is read when the animation ends, not when the listener was built, so
        // pages pushed or popped in between are counted.
        int size = owner.pageStack.size();
        owner.removePage(page, size, animate, keepOpen, index);
        // Cleared only after removePage returns, so the page stays marked as transitioning for the
        // whole removal.
        page.isTransitioning = false;

        canvas.onAnimationEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        canvas.startAnimation(page);
    }
}
