/*
 * Runnable queued by IndexAdapter; when the handler runs it, it dispatches the image request
 * WindowMessage with code 1 and the app context.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.WindowMessage;

final class LoadImageTask implements Runnable{
	final WindowMessage request;
	final IndexAdapter adapter;
	LoadImageTask(IndexAdapter adapter,WindowMessage request){
		this.adapter = adapter;
		this.request = request;
	}
	
	@Override
	public void run() {
		EventDispatcher.getInstance().dispatch(1, request,GaeaMain.getAppContext()); 
	}

}
