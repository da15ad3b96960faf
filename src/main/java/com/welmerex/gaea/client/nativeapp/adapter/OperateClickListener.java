/*
 * Removes the app held by a DeleteClickListener from the installed apps, passing its id, version
 * and the adapter's context. It does nothing while that app is null.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.nativeapp.AppManager;

final class OperateClickListener implements android.view.View.OnClickListener {

    final DeleteClickListener holder;

    OperateClickListener(DeleteClickListener itemelement) {
        holder = itemelement;
    }

    @Override
    public void onClick(View view)
    {
        if(holder.appInfo != null)
            AppManager.getInstance().removeInstalledApp(holder.appInfo.appId, holder.appInfo.version, holder.adapter.context);
    }
}
