/*
 * Sends a detail request for the category at a fixed list position when a row body is tapped. The
 * request is dispatched with the application context rather than an activity.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDetailRequest;

import org.json.JSONException;

final class CategoryInfoClickListener implements View.OnClickListener {

    /**
     * The row position captured when getView bound this listener.
     */
    final int position;
    final AppMarkAdapter adapter;

    CategoryInfoClickListener(AppMarkAdapter appmarkadapter, int i) {
        adapter = appmarkadapter;
        position = i;
    }

    @Override
    public void onClick(View view)
    {
        // The name is read at click time from the shared list, so if that list changed since
        // binding, the request names whatever category now sits at this position.
        String categoryName = ((String[])adapter.items.get(position))[0];
        NativeAppDetailRequest nativeappdetailrequest = new NativeAppDetailRequest();
        nativeappdetailrequest.url = "home_exmobi@welmerex";
        nativeappdetailrequest.title = categoryName;
        // A failed put is ignored and the request is still dispatched.
        try
        {
            nativeappdetailrequest.params.put("version", "1.0");
            nativeappdetailrequest.params.put("appcategory", categoryName);
        }
        catch(JSONException jsonexception) { }
        EventDispatcher.getInstance().dispatch(3, nativeappdetailrequest, GaeaMain.appContext);
    }
}
