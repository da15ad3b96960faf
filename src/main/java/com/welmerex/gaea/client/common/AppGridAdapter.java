/*
 * Supplies a list or grid widget with the apps of one category held by the shared AppRegistry
 * singleton. Count and items are read from the registry on each call, so the adapter keeps no copy
 * of its own. An AppGridObserver wrapping this adapter is registered with the registry at
 * construction and again each time a widget attaches a data-set observer, and it is unregistered
 * when one detaches. getView inflates a row layout found by resource name, caches the row's child
 * views in an AppItemHolder tag, and fills in the icon, arrow, title and version/date text for the
 * requested position.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

/**
 * 应用中心信息
 *
 */
public class AppGridAdapter extends BaseAdapter
{
    /**
     * Fetched once per adapter; every count and item lookup goes through it together with
     * category.
     */
    private AppRegistry settings = AppRegistry.getInstance();
    Context context;
    private AppGridObserver cache;
    /**
     * Category key passed to every registry lookup, so several adapters over the same registry can
     * each show a different subset.
     */
    private int category;

    /**
     * Registers an observer with the shared registry at construction, so the registry keeps a
     * reference to this adapter for as long as it stays registered: until the list that shows it
     * lets it go, and again once a list takes it back.
     */
    public AppGridAdapter(Context cx, int category)
    {
        this.context = cx;
        this.category = category;
        // One observer instance is kept for the adapter's lifetime, so the same object is handed
        // to both register and unregister.
        cache = new AppGridObserver(this);
        settings.register(cache);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        super.registerDataSetObserver(observer);
        // Keeps the registry link in step with the widget's own observer list: a widget attaching
        // re-registers the stored observer.
        settings.register(cache);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        super.unregisterDataSetObserver(observer);
        settings.unregister(cache);
    }

    @Override
    public int getCount()
    {
        return settings.getCount(category);
    }

    @Override
    public Object getItem(int arg0)
    {
        return settings.getItem(arg0, category);
    }

    @Override
    public long getItemId(int arg0)
    {
        // The position doubles as the id, so ids change whenever the registry's contents for this
        // category shift.
        return arg0;
    }

    @Override
    public View getView(int arg0, View view, ViewGroup viewgroup)
    {
        final AppConfig app = settings.getItem(arg0, category);
        AppItemHolder holder = null;

        // Only a fresh row inflates the layout and looks up its children; a recycled row reuses
        // the holder stored as its tag, so every row's tag must be an AppItemHolder.
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = AppUtils.getResourceId(context, "R.layout.exmobi_desktop_appview_list_item");
            // Inflated with no parent, so the layout root's XML layout params are not resolved
            // against the list.
            view = inflater.inflate(resId, null);
            resId = AppUtils.getResourceId(context, "R.id.exmobi_desktop_appview_list_item_icon");
            holder = new AppItemHolder();
            holder.iconView = (ImageView) view.findViewById(resId);
            resId = AppUtils.getResourceId(context, "R.id.exmobi_desktop_appview_list_item_tip");
            holder.tipView = (ImageView) view.findViewById(resId);
            resId = AppUtils.getResourceId(context, "R.id.exmobi_desktop_appview_list_item_text");
            holder.titleView = (TextView) view.findViewById(resId);
            resId = AppUtils.getResourceId(context, "R.id.exmobi_desktop_appview_list_item_conment");
            holder.commentView = (TextView) view.findViewById(resId);
            view.setTag(holder);
        }
        else
        {
            holder = (AppItemHolder) view.getTag();
        }

        // When the logo loads, the default background is cleared so it does not show behind the
        // image; otherwise the image is cleared and the default background is shown, so a recycled
        // row never keeps the previous app's icon.
        Drawable drawable = FileUtil.loadDrawable(app.logo, context);
        if (drawable != null)
        {
            holder.iconView.setBackgroundDrawable(null);
            holder.iconView.setImageDrawable(drawable);
        }
        else
        {
            holder.iconView.setImageDrawable(null);
            int resId = AppUtils.getResourceId(context, "R.drawable.exmobi_desktopview_defaultmain");
            holder.iconView.setBackgroundResource(resId);
        }

        int resId = AppUtils.getResourceId(context, "R.drawable.exmobi_icon_arrow");
        holder.tipView.setBackgroundResource(resId);
        holder.titleView.setText(app.appName);
        // Version and date share one text line, separated by two spaces.
        holder.commentView.setText(app.version + "  " + app.date);
        return view;
    }
}
