/*
 * Once SetupThread2 finishes, hides the loading page and calls one JavaScript function on the
 * current page with no arguments.
 */
package com.welmerex.gaea.client.appmgr;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;

final class OwnerCallbackRunnable implements Runnable {

    final SetupThread2 owner;

    OwnerCallbackRunnable(SetupThread2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // With no top activity, it returns before hiding the loading page or calling any script.
        if (GaeaMain.getTopActivity() == null) {
            return;
        }
        AppUtils.hideLoadingPage();

        // requestCallback is used whenever it is non-null; setupCallback is used only otherwise.
        if (owner.owner.requestCallback != null) {
            AppUtils.getCurrentPage().getScript().callJSFunction(owner.owner.requestCallback, new Object[0]);
        } else {
            if (owner.owner.setupCallback != null) {
                AppUtils.getCurrentPage().getScript().callJSFunction(owner.owner.setupCallback, new Object[0]);
            }
        }

    }

}
