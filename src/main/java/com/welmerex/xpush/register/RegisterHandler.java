package com.welmerex.xpush.register;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * Runs on the thread that created it after RegisterThread finishes. It calls the register callback
 * and closes the dialog.
 */
final class RegisterHandler extends Handler
{

     RegisterHandler(PushRegistrar pushregistrar, boolean flag)
    {
        owner = pushregistrar;
        showProgress = flag;
    }

    public void handleMessage(Message message)
    {
        // AppUtils.hideLoadingPage is called only when a callback is set. The progress dialog is
        // closed separately below.
        if(owner.registerCallback != null)
        {
            AppUtils.hideLoadingPage();
            owner.registerCallback.call();
        }
        if(showProgress)
            if(owner.progressDialog != null){
                owner.progressDialog.dismiss();
            }
    }

    final PushRegistrar owner;
    final boolean showProgress;
}
