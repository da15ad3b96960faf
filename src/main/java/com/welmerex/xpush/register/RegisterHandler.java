/*
 * Runs on the thread that created it once RegisterThread finishes. It calls the registrar's
 * recorded script callback and then dismisses the progress dialog when one was requested.
 */
package com.welmerex.xpush.register;

import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.image.AppUtils;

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
            // enter and exit are paired in try/finally so the Rhino context is released even when
            // the script throws; the callback gets its parent scope as both scope and this, and no
            // arguments.
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            try {
                owner.registerCallback.call(cx, owner.registerCallback.getParentScope(), owner.registerCallback.getParentScope(), new Object[0]);
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        }
        if(showProgress)
            if(owner.progressDialog != null){
                owner.progressDialog.dismiss();
            }
    }

    final PushRegistrar owner;
    final boolean showProgress;
}
