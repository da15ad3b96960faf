/*
 * Click listener whose handler is empty; the PageStack2 owner is kept but never used.
 */
package com.welmerex.gaea.client.core.callback;

import android.view.View;

final class EmptyOkClickListener implements android.view.View.OnClickListener {

    final PageStack2 owner;

    EmptyOkClickListener(PageStack2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

    }
}
