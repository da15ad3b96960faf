/*
 * Drives a page transition animation on a GaeaCanvas. When the animation starts, the canvas is
 * told which page is animating. When it ends, the owner's current active page is destroyed and
 * handed to GaeaMain as a hidden view, then the owner applies the transition to the new page and
 * the canvas is told the animation finished.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.Context;
import android.view.animation.Animation;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.canvas.GaeaCanvas;

final class CanvasAnimationListener implements Animation.AnimationListener {

    final PageStack2 owner;
    final GaeaCanvas canvas;
    final HtmlPage page;
    final PageStack2 target;
    final BaseEvent info;
    final Context context;

    CanvasAnimationListener(PageStack2 owner, GaeaCanvas canvas, HtmlPage page, PageStack2 target,
            BaseEvent info, Context context) {
        super();
        this.owner = owner;
        this.canvas = canvas;
        this.page = page;
        this.target = target;
        this.info = info;
        this.context = context;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Skipped when nothing is showing yet, so the first page can come in without tearing down
        // an old one.
        if (owner.activePage != null) {
            owner.activePage.destroy();
            GaeaMain.getInstance().addHiddenView(owner.activePage);
        }
        owner.applyPageTransition(page, target, info, context, true);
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
