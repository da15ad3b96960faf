/*
 * Toggles one local-app row's operations line, first collapsing another row's line if it is open.
 * It records the toggled line in the adapter so the next tap on any row can find it.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

final class OperateToggleListener implements android.view.View.OnClickListener {

    final ManagerRowHolder holder;
    final LocalAppAdapter adapter;

    OperateToggleListener(LocalAppAdapter nativeappadapter, ManagerRowHolder managerrowholder) {
        adapter = nativeappadapter;
        holder = managerrowholder;
    }

    @Override
    public void onClick(View view)
    {
        // Visibility 0 is View.VISIBLE. Example: with row A open, a tap on B hides A, shows B and
        // records B. Tapping B again hides B and keeps B recorded, so a later tap on A leaves B
        // alone.
        if(adapter.expandedOperateLayout != null && adapter.expandedOperateLayout != holder.operateLine && adapter.expandedOperateLayout.getVisibility() == 0)
            adapter.expandedOperateLayout.setVisibility(View.GONE);
        if(holder.operateLine.getVisibility() != 0)
            holder.operateLine.setVisibility(View.VISIBLE);
        else
            holder.operateLine.setVisibility(View.GONE);
        // The line is recorded even when it was just collapsed.
        adapter.expandedOperateLayout = holder.operateLine;
    }
}
