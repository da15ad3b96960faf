/*
 * Reports success to the UpdateParams listener, passing 2 when isRetry is set and 0 otherwise.
 */
package com.welmerex.gaea.client.appmgr;

final class SuccessRunnable implements Runnable {

    final UpdateParams holder;

    SuccessRunnable(UpdateParams holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        
        int result = 0;
        
        if (holder.isRetry) {
            result = 2;
        }
        
        holder.listener.onSuccess(result);

    }

}
