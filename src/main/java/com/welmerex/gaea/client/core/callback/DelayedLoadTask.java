/*
 * Deferred Runnable that animates a page into a PageStack2, using the type carried by a
 * ConfigMessage as the animation choice.
 */
package com.welmerex.gaea.client.core.callback;

import android.content.Context;

import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.html.HtmlPage;

final class DelayedLoadTask implements Runnable {

    final PageStack2 owner;
    final HtmlPage page;
    final ConfigMessage info;
    final PageStack2 target;
    final Context context;

    DelayedLoadTask(PageStack2 owner, HtmlPage page, ConfigMessage info, PageStack2 target,
            Context context) {
        super();
        this.owner = owner;
        this.page = page;
        this.info = info;
        this.target = target;
        this.context = context;
    }

    @Override
    public void run() {
        // A page destroyed before this task runs is not animated in; a null page still goes on to
        // animatePageIn.
        if (page != null && page.isDestroyed) {
            return;
        }
        owner.animatePageIn(page, info.type, target, info, context);
    }
}
