/*
 * Runnable that calls refresh on the holder's parent view.
 */
package com.welmerex.gaea.client.html.view;

final class ParentRefreshTask implements Runnable {

    final ParentViewHolder owner;

    ParentRefreshTask( ParentViewHolder owner ) {
        this.owner = owner;
    }

    @Override
    public void run(){
        owner.parent.refresh();
    }
}
