package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ToggleMessage;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The downloading list of the download manager. Each row is tagged with its request id, so a
 * progress change redraws just that row; its cancel button stops the download.
 */
public class DownloadingAdapter extends BaseAdapter
{
    /** The list showing the downloads, where rows are found by tag. */
    public static ListView listView;
    Context context;

    public DownloadingAdapter(Context context, ListView list)
    {
        this.context = context;
        listView = list;
        ClientManager.downloads.setCallback(0, new DownloadProgressListener(this));
    }

    @Override
    public int getCount()
    {
        return ClientManager.downloads.count(0);
    }

    @Override
    public Object getItem(int position)
    {
        return ClientManager.downloads.get(0, position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        final DownloadItem item = ClientManager.downloads.get(0, position);
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(AppUtils.getResourceId(context, "R.layout.exmobi_downloading_item"), null);
        }
        view.setTag(item.requestId);
        TextView nameView = (TextView) view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_downloading_item_info_filename"));
        nameView.setText(item.fileName);
        TextView progressView = (TextView) view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_downloading_item_info_progress"));
        progressView.setText(item.errorMsg.length() > 0 ? item.errorMsg : item.getProgressText());
        ProgressBar progressBar = (ProgressBar) view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_downloading_item_info_progress_horizontal"));
        progressBar.setSecondaryProgress(item.size > 0 ? (int) (item.progress * 100 / item.size) : 0);
        ImageView cancelView = (ImageView) view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_downloading_item_cancel"));
        cancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The connection stops the request and keeps what it has for a later resume.
                EventDispatcher.getInstance().dispatch(3, new ToggleMessage(item.requestId), GaeaMain.getAppContext());
            }
        });
        return view;
    }
}
