/*
 * Click listener holding a LocalAppAdapter; onClick returns at once and the stored reference is
 * never read.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

final class ManagerNoOpClickListener implements View.OnClickListener {
    final LocalAppAdapter manager;
    ManagerNoOpClickListener(LocalAppAdapter manager) {
    	this.manager = manager;
    }

	@Override
	public void onClick(View v) {
		return;
	}
}
