/*
 * Click handler set by InstallButtonRunnable that forwards a tap to the activity's performAction,
 * reaching it through the runnable it holds.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.view.View.OnClickListener;

final class InstallRetryClickListener implements OnClickListener
{
    final InstallButtonRunnable holder;
    
    InstallRetryClickListener(InstallButtonRunnable holder)
    {
        this.holder = holder;
    }

    public void onClick(View view)
    {
        holder.activity.performAction();
    }
}
