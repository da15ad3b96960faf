/*
 * Data-set observer bound to an AppViewActivity; both its change and invalidation callbacks are
 * empty, so notifications have no effect.
 */
package com.welmerex.gaea.client.html.activity;

import android.database.DataSetObserver;

class AppViewDataObserver extends DataSetObserver{
    final AppViewActivity activity;
    
    AppViewDataObserver(AppViewActivity activity2) {
        activity = activity2;
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onInvalidated() {
    }
}
