/*
 * Runnable that calls ActivityHelper.launch with the static WelcomActivity.instance and the flag
 * true; the activity given to the constructor is only stored.
 */
package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.common.ActivityHelper;

final class WelcomeCacheTask implements Runnable {
    final WelcomActivity activity;
    
    WelcomeCacheTask(WelcomActivity activity2) {
        activity = activity2;
    }

    @Override
    public void run() {
        ActivityHelper.launch(WelcomActivity.instance, true);
    }
}
