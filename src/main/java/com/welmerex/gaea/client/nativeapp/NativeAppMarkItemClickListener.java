/*
 * Turns a tap on a category row into a detail request for that category. The request is passed to
 * the event dispatcher with the activity as the context.
 */
package com.welmerex.gaea.client.nativeapp;

import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.nativeapp.adapter.AppMarkAdapter;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDetailRequest;

import org.json.JSONException;

final class NativeAppMarkItemClickListener implements AdapterView.OnItemClickListener {

    final NativeAppMarkActivity activity;

    NativeAppMarkItemClickListener(NativeAppMarkActivity nativeAppMarkActivity) {
        activity = nativeAppMarkActivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Each item of the mark adapter is a String array whose first element is the category
        // name; the casts fail if the list holds another adapter.
        String categoryName = ((String[]) ((AppMarkAdapter) adapterview.getAdapter()).getItem(i))[0];
        NativeAppDetailRequest nativeappdetailrequest = new NativeAppDetailRequest();
        nativeappdetailrequest.url = "home_exmobi@welmerex";
        nativeappdetailrequest.title = categoryName;
        // A JSONException from either put is swallowed, so the request is still dispatched,
        // possibly without both parameters.
        try
        {
            nativeappdetailrequest.params.put("version", "1.0");
            nativeappdetailrequest.params.put("appcategory", categoryName);
        }
        catch(JSONException jsonexception) { }
        // The activity itself is passed here, while the adapter's own row listeners pass the
        // application context.
        EventDispatcher.getInstance().dispatch(3, nativeappdetailrequest, activity);
    }
}
