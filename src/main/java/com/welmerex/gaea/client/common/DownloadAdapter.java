package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The downloaded list of the download manager: file name and size; a tap opens the file.
 */
public class DownloadAdapter extends BaseAdapter
{
    final Activity activity;

    public DownloadAdapter(Activity activity)
    {
        this.activity = activity;
        ClientManager.downloads.setCallback(1, new DownloadAdapterListener(this));
    }

    @Override
    public int getCount()
    {
        return ClientManager.downloads.count(1);
    }

    @Override
    public Object getItem(int position)
    {
        return ClientManager.downloads.get(1, position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final DownloadItem item = ClientManager.downloads.get(1, position);
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppUtils.getResourceId(activity, "R.layout.exmobi_downloaded_item"), null);
        }
        TextView nameView = (TextView) view.findViewById(AppUtils.getResourceId(activity, "R.id.exmobi_downloaded_item_filename"));
        nameView.setText(item.fileName);
        TextView sizeView = (TextView) view.findViewById(AppUtils.getResourceId(activity, "R.id.exmobi_downloaded_item_filesize"));
        sizeView.setText(item.getProgressText());
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppUtils.openFile(item.savePath, activity);
            }
        });
        return view;
    }
}
