/*
 * Background task that takes a list of WindowMessage objects as its first parameter and dispatches
 * each one in order through the shared EventDispatcher, with code 1 and the app context. It then
 * empties the list. The remaining overrides only forward to the AsyncTask defaults.
 */
package com.welmerex.gaea.client.appmgr;

import android.os.AsyncTask;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.WindowMessage;

import java.util.ArrayList;

// 内置的下载图片专用
public class ImageLoadTask extends AsyncTask<ArrayList, Void, Void> {
	private ArrayList<WindowMessage> al;
	private final Object mLock = new Object();

	@Override
	protected Void doInBackground(ArrayList... params) {
		try {
			// Only the first list passed to execute is used; it is stored under mLock.
			synchronized (mLock) {al = params[0];}
			int i = 0;
			while (i < al.size() ) {
        		WindowMessage msg = al.get(i);
        		EventDispatcher.getInstance().dispatch(1, msg, GaeaMain.appContext);
        		i = i+1;
			}
			// Clearing empties the caller's own list, because al refers to the same object.
			al.clear();
		} catch (Exception e) {
			// Any exception ends the loop early and is only logged. Later messages are then not
			// dispatched and the list is not cleared.
			Log.e("ImageInnerLoadTask", "doInBackground() " + e.getMessage());
		}
		return null;
	}
	
	@Override
    protected void onCancelled() {
        super.onCancelled();
    }
	
	@Override
    protected void onPostExecute(Void result) {
        finishLoad(result);
    }
	
    protected void finishLoad(Void result) {
        super.onPostExecute(result);
    }
    
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
	
	@Override
    protected void onProgressUpdate(Void... values) {
        updateProgress(values);
    }
	
    protected void updateProgress(Void... values) {
        super.onProgressUpdate(values);
    }
    
}
