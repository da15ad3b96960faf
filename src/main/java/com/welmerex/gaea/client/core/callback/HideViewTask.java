/*
 * Runnable that stops the owner's active page, read when the task runs, with stopPage(false).
 */
package com.welmerex.gaea.client.core.callback;

final class HideViewTask implements Runnable {

    final PageStack2 owner;

    HideViewTask(PageStack2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activePage.stopPage(false);
    }
}
