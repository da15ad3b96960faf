package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.appmgr.SrvManager;

/**
 * Asks for setup or update of the listener's app, using its id, version and auto-update flag; it
 * does nothing while no app is set.
 */
final class ActionClickListener implements View.OnClickListener {

    final UpdateClickListener holder;

    ActionClickListener(UpdateClickListener updateclicklistener) {
        holder = updateclicklistener;
    }

    @Override
    public void onClick(View view)
    {
        if(holder.appInfo != null)
            SrvManager.requestSetupOrUpdate(holder.appInfo.appId, holder.appInfo.version, holder.appInfo.autoUpdate);
    }
}
