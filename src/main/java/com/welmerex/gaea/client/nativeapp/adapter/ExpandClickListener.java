/*
 * Toggles the tapped row's detail panel. Another row's visible panel, remembered in the adapter's
 * operateLine, is hidden first, and this panel is then recorded there. For example, tapping row A
 * opens it, tapping row B closes A and opens B, and tapping B again closes B.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

final class ExpandClickListener implements View.OnClickListener {
    final AppListAdapter adapter;
    final ListItemViewHolder holder;
    ExpandClickListener(final AppListAdapter adapter, final ListItemViewHolder holder) {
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
