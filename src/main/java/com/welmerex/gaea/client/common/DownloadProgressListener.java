/*
 * Task callback that updates a single download row in place instead of rebuilding the whole list.
 * refresh redraws the entire DownloadingAdapter. add looks in the adapter's static listView for
 * the row whose tag equals the task's requestId, then rewrites that row's progress text, file name
 * and secondary progress. If no list is set, or no view carries that tag, nothing happens.
 */
package com.welmerex.gaea.client.common;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.html.activity.TaskCallback;
import com.welmerex.gaea.client.image.AppUtils;

class DownloadProgressListener implements TaskCallback
{
    final DownloadingAdapter owner;

    @Override
    public void refresh()
    {
        owner.notifyDataSetChanged();
    }

    @Override
    public void add(DownloadItem task)
    {
        View v = null;
        if (DownloadingAdapter.listView != null)
        {
            v = DownloadingAdapter.listView.findViewWithTag(task.requestId);
        }
        if (v != null)
        {
            int resId = AppUtils.getResourceId(owner.context, "R.id.exmobi_downloading_item_info_progress");
            TextView textView2 = (TextView) v.findViewById(resId);
            textView2.setText(task.getProgressText());

            resId = AppUtils.getResourceId(owner.context, "R.id.exmobi_downloading_item_info_filename");
            TextView textView = (TextView) v.findViewById(resId);
            textView.setText(task.fileName);

            resId = AppUtils.getResourceId(owner.context, "R.id.exmobi_downloading_item_info_progress_horizontal");
            ProgressBar progressBar = (ProgressBar) v.findViewById(resId);
            // Percent done as an int: progress 250 of size 1000 gives 250 * 100.0 / 1000 = 25.
            progressBar.setSecondaryProgress((int) (task.progress * 100.0 / task.size));
        }
    }

    @Override
    public void remove(DownloadItem task)
    {
    }

    DownloadProgressListener(DownloadingAdapter adapter)
    {
        owner = adapter;
    }
}
