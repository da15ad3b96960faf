package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.nativeapp.AppManager;

/**
 * Removes the holder's installed app, using its id and version; it does nothing while no app is
 * set.
 */
final class OperateClickListener implements android.view.View.OnClickListener {

    final ItemElement holder;

    OperateClickListener(ItemElement itemelement) {
        holder = itemelement;
    }

    @Override
    public void onClick(View view)
    {
        if(holder.app != null)
            AppManager.getInstance().removeInstalledApp(holder.app.appId, holder.app.appVersion, holder.owner.context);
    }
}
