/*
 * Feeds the category list screen. Each row shows a category's name, description and logo, taken
 * from a String array in AppManager's shared categories list. getView shows the logo from its
 * local file or a default icon. When the file is missing and its source is not yet queued, getView
 * posts a delayed IconDownloadTask, whose callback redraws the list when the downloader reports
 * back. Taps on a row body or its tip icon become category detail requests through listeners bound
 * to the row's position.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDownloader;

import java.io.File;
import java.util.ArrayList;

public class AppMarkAdapter extends BaseAdapter
{

    /**
     * The same list object as AppManager's categories, not a copy, so changes there show after the
     * next redraw. Each element is a String array: name at 0, text at 1 and icon source at 2.
     */
    java.util.ArrayList items;
    /**
     * Icon sources already queued for download, compared ignoring case. getView only adds to it,
     * so each source is queued at most once by this adapter.
     */
    public ArrayList pendingIcons;
    private Context context;
    AdapterRefreshCallback callback;

    public AppMarkAdapter(Context context1)
    {
        // This empty list is replaced three lines later by the shared categories list.
        items = new ArrayList();
        pendingIcons = new ArrayList();
        context = context1;
        items = AppManager.getInstance().categories;
        callback = new AdapterRefreshCallback(this);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup)
    {
        AppMarkViewHolder appmarkviewholder = null;

        AppMarkViewHolder appmarkviewholder1;
        // Only a new row is inflated and searched for its views; a recycled row brings its holder
        // in its tag.
        if(view == null)
        {
            view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(AppUtils.getResourceId(context, "R.layout.exmobi_native_appmark_list_item"), null);
            appmarkviewholder1 = new AppMarkViewHolder(this);
            appmarkviewholder1.nameText = (TextView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item_text_nane"));
            appmarkviewholder1.tipImage = (ImageView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_tip"));
            appmarkviewholder1.logoImage = (ImageView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_mark_item_logo"));
            appmarkviewholder1.itemLayout = (RelativeLayout)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item"));
            appmarkviewholder1.contentText = (TextView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_mark_list_item_text_cont"));
            view.setTag(appmarkviewholder1);
            appmarkviewholder = appmarkviewholder1;
        }else
        {
            appmarkviewholder = (AppMarkViewHolder)view.getTag();
        }
        // The icon source is mapped to a local path, and whether that file exists decides both
        // which logo is shown and whether a download is needed.
        String s = NativeAppDownloader.resolveLocalPath(((String[])items.get(position))[2]);
        boolean flag = false;
        File file = new File(s);
        Drawable drawable;
        if(file.exists())
            drawable = FileUtil.loadDrawable(s, context);
        else
            drawable = context.getResources().getDrawable(AppUtils.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
        // If the file exists but cannot be loaded, the default icon is used as well.
        if(drawable != null)
            appmarkviewholder.logoImage.setImageDrawable(drawable);
        else
            appmarkviewholder.logoImage.setImageResource(AppUtils.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
        appmarkviewholder.nameText.setText(((String[])items.get(position))[0]);
        appmarkviewholder.contentText.setText(((String[])items.get(position))[1]);
        String killLogo = ((String[])items.get(position))[2];
        // With an empty or null icon URL the row gets no download.
        if(killLogo != null && killLogo.length() > 0){
            boolean flag1 = false;
            
            // Linear scan of the queue ignoring case, so a queued "Icons/a.png" matches
            // "icons/A.png".
            for(int i = 0; i < pendingIcons.size(); i++){
                if(((String)pendingIcons.get(i)).equalsIgnoreCase(((String[])items.get(position))[2])){
                    flag1 = true;
                    break;
                }
            }
            
            // download the logo only when it is neither on disk nor already queued
            if(!file.exists()){
                flag = flag1;
            }else{
                flag = true;
            }
            
            // The task runs 300 ms later on AppUtils.handler. The source is recorded right away,
            // so another getView for the same row before the task runs finds it pending and does
            // not queue it twice.
            if(!flag){
                AppUtils.handler.postDelayed(new IconDownloadTask(this, position), 300L);
                pendingIcons.add(((String[])items.get(position))[2]);
            }
        }
        // Fresh listeners on every call capture the current position, so a recycled row acts on
        // the category it now shows.
        appmarkviewholder.tipImage.setOnClickListener(new CategoryRequestClickListener(this, position));
        appmarkviewholder.itemLayout.setOnClickListener(new CategoryInfoClickListener(this, position));
        return view;
    }
}
