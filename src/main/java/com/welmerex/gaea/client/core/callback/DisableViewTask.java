/*
 * Runnable that calls stopPage(false) on one given page; the PageStack2 owner is kept but not used
 * here.
 */
package com.welmerex.gaea.client.core.callback;

import com.welmerex.gaea.client.html.HtmlPage;

final class DisableViewTask implements Runnable {

    final PageStack2 owner;
    final HtmlPage page;

    DisableViewTask(PageStack2 owner, HtmlPage page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        page.stopPage(false);
    }
}
