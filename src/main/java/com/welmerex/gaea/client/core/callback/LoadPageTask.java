/*
 * Deferred Runnable that shows a page in a PageStack2 once it runs, choosing between an animated
 * entry and a direct transition.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.Context;

import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.html.HtmlPage;

final class LoadPageTask implements Runnable {

    final PageStack2 owner;
    final HtmlPage page;
    final StreamMessage info;
    final PageStack2 target;
    final Context context;

    LoadPageTask(PageStack2 owner, HtmlPage page, StreamMessage info, PageStack2 target,
            Context context) {
        this.owner = owner;
        this.page = page;
        this.info = info;
        this.target = target;
        this.context = context;
    }

    @Override
    public void run() {
        // A page destroyed before this task runs is dropped; a null page still goes on.
        if (page != null && page.isDestroyed) {
            return;
        }
        // An empty stack has no page to animate away from, so the page is applied directly with
        // the flag false; otherwise it animates in using the message priority.
        if (owner.pageStack.size() > 0) {
            owner.animatePageIn(page, info.priority, target, info, context);
        } else {
            owner.applyPageTransition(page, target, info, context, false);
        }
    }
}
