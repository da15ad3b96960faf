/*
 * Finishes photo loading on the handler's thread. It hides the bottom bar for an empty list, binds
 * a new PreviewAdapter to the gallery, jumps to initialPosition when it is not negative, and
 * closes dialog 0.
 */
package com.welmerex.gaea.client.html.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PreviewUpdateHandler extends Handler {
	final CameraPreviewActivity activity;
	PreviewUpdateHandler(CameraPreviewActivity cameraPreviewActivity) {
		super();
		this.activity = cameraPreviewActivity;
	}

	@Override  
	public void handleMessage(Message msg){

		super.handleMessage(msg);
		
		//如果文件夹为空，就隐藏按钮
		if(activity.photos!=null&&activity.photos.size()==0)
		{
			activity.bottomBar.setVisibility(View.GONE);
		}
		
		activity.adapter = new PreviewAdapter(activity, activity);
		activity.gallery.setAdapter(activity.adapter);

		if(activity.initialPosition>=0)
		{
			activity.gallery.setSelection(activity.initialPosition);
		}

		// dismissDialog throws IllegalArgumentException when dialog 0 was never shown; that case
		// is swallowed so the handler still completes.
		try{							
			activity.dismissDialog(0);
			activity.removeDialog(0);
		}catch(IllegalArgumentException ex){
		}	
	}
}
