/*
 * Runnable that calls stopPage(false) on whatever page is the owner's active page when it runs.
 */
package com.welmerex.gaea.client.core.callback;

final class ResetViewTask implements Runnable {

    final PageStack2 owner;

    ResetViewTask(PageStack2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activePage.stopPage(false);
    }
}
