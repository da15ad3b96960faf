/*
 * Resets the LoadingView passed at construction when run; the task is stored alongside it.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.html.view.LoadingView;

final class RefreshViewRunnable implements Runnable {

    final HttpRequestInfo task;
    final LoadingView view;

    RefreshViewRunnable(HttpRequestInfo task, LoadingView view) {
        this.task = task;
        this.view = view;
    }

    @Override
    public void run() {
        view.reset();
    }

}
