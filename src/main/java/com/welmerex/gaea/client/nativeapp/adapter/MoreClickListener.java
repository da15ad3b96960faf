/*
 * Handles the row's more button with the same toggle as a tap on the row. Another row's visible
 * panel stored in the adapter's operateLine is hidden, this row's panel flips between visible and
 * gone, and it becomes the new operateLine.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
    final ListItemViewHolder holder;
    MoreClickListener(AppListAdapter adapter, ListItemViewHolder holder) {
    	this.adapter = adapter;
    	this.holder = holder;
    }

	@Override
	public void onClick(View v) {
        if ((adapter.operateLine != null)
                && (adapter.operateLine != holder.detailLayout)
                && (View.VISIBLE == adapter.operateLine.getVisibility())) {
            adapter.operateLine.setVisibility(View.GONE);
        }
        if (View.VISIBLE != holder.detailLayout.getVisibility()) {
            holder.detailLayout.setVisibility(View.VISIBLE);
        } else {
            holder.detailLayout.setVisibility(View.GONE);
        }
        adapter.operateLine = holder.detailLayout;
	}
}
