package com.welmerex.gaea.client.html.activity;

import android.content.Intent;
import android.view.View;

final class ClearMessagesClickListener implements android.view.View.OnClickListener {
	/** 
     * the listener that owns this click listener 
     */
final PushClearClickListener owner;
    
    ClearMessagesClickListener(PushClearClickListener pca){
    	owner = pca;
    }
    
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(android.view.View v) {
        // 广播通知清除所有推送消息
        Intent intent = new Intent(owner.activity.getApplicationInfo().packageName+
        "com.fh.xpush.openmessage.deleteall");
        intent.setPackage(owner.activity.getPackageName());
        owner.activity.sendBroadcast(intent);
      // The local list is cleared and the clear-all button hidden right after the broadcast,
      // without waiting for any receiver.
      owner.activity.adapter.clear();
      owner.activity.clearButton.setVisibility(View.GONE);
    }
}
