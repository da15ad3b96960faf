/*
 * Sends a detail request for the category at a fixed position when a row's tip icon is tapped. It
 * builds the same request as the row-body listener and dispatches it with the application context.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDetailRequest;

import org.json.JSONException;

final class CategoryRequestClickListener implements View.OnClickListener {

    /**
     * Position of the row this listener was bound to in getView; it is not updated afterwards.
     */
    final int position;
    final AppMarkAdapter adapter;

    CategoryRequestClickListener(AppMarkAdapter appmarkadapter, int i) {
        adapter = appmarkadapter;
        position = i;
    }

    @Override
    public void onClick(View view)
    {
        // The category name is looked up when the click happens, not when the listener was
        // created.
        String categoryName = ((String[])adapter.items.get(position))[0];
        NativeAppDetailRequest nativeappdetailrequest = new NativeAppDetailRequest();
        nativeappdetailrequest.url = "home_exmobi@welmerex";
        nativeappdetailrequest.title = categoryName;
        // Any JSONException is dropped, so the dispatch below happens even if a parameter was not
        // set.
        try
        {
            nativeappdetailrequest.params.put("version", "1.0");
            nativeappdetailrequest.params.put("appcategory", categoryName);
        }
        catch(JSONException jsonexception) { }
        EventDispatcher.getInstance().dispatch(3, nativeappdetailrequest, GaeaMain.appContext);
    }
}
