/*
 * Click listener with an empty handler, so clicks on the view it is attached to are swallowed.
 */
package com.welmerex.gaea.client.core.callback;

import android.view.View;

final class EmptyClickListener implements android.view.View.OnClickListener {

    final PageStack2 owner;

    EmptyClickListener(PageStack2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // 点击无效
    }
}
