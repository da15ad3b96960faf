/*
 * Feeds a grid with those recommended apps from AppManager that are tagged with the localized
 * category label. The filtered list is built in the constructor and rebuilt in
 * notifyDataSetChanged, each time from the current recommendedApps, so count and items follow that
 * list after a refresh. getView picks a layout variant and shows the name and an icon taken from
 * the app's logo, its local entry-page file or a bundled icon. It also posts a delayed
 * AppDownloadTask once per entry page not yet on disk.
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

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDownloader;

import java.io.File;
import java.util.ArrayList;

public class CategoryAppAdapter extends BaseAdapter {
    private Context context;

    /**
     * Points at AppManager's recommendedApps list itself; filteredApps holds the subset the grid
     * shows and pendingIcons the entry pages already scheduled, and all three are public.
     */
    public ArrayList apps = new ArrayList();
    public ArrayList filteredApps = new ArrayList();
    public ArrayList pendingIcons = new ArrayList();

    final AppAdapterRefreshCallback asyncLoader;
    public CategoryAppAdapter(Context context) {
        this.context = context;
        this.apps = AppManager.getInstance().recommendedApps;
        // An item is kept if any of its extraItems equals the localized category label ignoring
        // case, and the break adds it at most once. For example, with label Tools and extraItems
        // news, TOOLS, tools, the second string matches and the item is added once.
        for (int i = 0; i < apps.size(); i++) {
            AppConfig item = (AppConfig) apps.get(i);
            if (item.extraItems.size() > 0) {
                for (int j = 0; j < item.extraItems.size(); j++) {
                    String tmp = (String) item.extraItems.get(j);
                    if (tmp.equalsIgnoreCase(ThemeManager.localizeText(
                            "exmobi_nativeappmanager_appcategory", context))) {
                        filteredApps.add(item);
                        break;
                    }
                }
            }
        }
        this.asyncLoader = new AppAdapterRefreshCallback(this);
    }

    @Override
    public int getCount() {
        return filteredApps.size();
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;
        // A position equal to the count yields null instead of an exception; any other position
        // indexes filteredApps directly.
        if (position == filteredApps.size()) {
            ret = null;
        } else {
            ret = filteredApps.get(position);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        AppItemViewHolder holder = null;
        AppConfig app = (AppConfig) filteredApps.get(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // GlobalConfig.xpushEnabled selects the _pad variant of the grid item layout.
            if (GlobalConfig.xpushEnabled) {
                view = inflater.inflate(AppUtils.getResourceId(context,
                        "R.layout.exmobi_native_grid_item_pad"), null);
            } else {
                view = inflater.inflate(AppUtils.getResourceId(context,
                        "R.layout.exmobi_native_grid_item"), null);
            }

            holder = new AppItemViewHolder(this);
            holder.itemLayout = (RelativeLayout) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_grid_item_layout"));
            holder.logoImage = (ImageView) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_grid_item_logo"));
            holder.nameText = (TextView) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_grid_item_name"));

            // The holder is kept as the tag so recycled views skip the findViewById lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AppItemViewHolder) view.getTag();
        }

        if (position == filteredApps.size()) {
            holder.nameText.setText(" ");
        } else {
            holder.nameText.setText(app.appName);
            // Fallback chain: app.logo first; if that yields null, the local file for the entry
            // page; if that path is null or missing, the bundled grid icon. A null result at the
            // end leaves the image view as it was.
            Drawable d = FileUtil.loadDrawable(app.logo, context);
            if (d == null) {
                String logopath = NativeAppDownloader
                        .resolveLocalPath(app.entryPage);
                if (logopath != null) {
                    File f = new File(logopath);
                    if (f.exists()) {
                        d = FileUtil.loadDrawable(logopath, context);
                    } else {
                        d = context.getResources().getDrawable(AppUtils
                                .getResourceId(context,
                                        "R.drawable.exmobi_native_grid_icon"));
                    }
                } else {
                    d = context.getResources().getDrawable(AppUtils
                            .getResourceId(context,
                                    "R.drawable.exmobi_native_grid_icon"));
                }
            }
            if (d != null) {
                holder.logoImage.setImageDrawable(d);
            }

            // Pages already in pendingIcons, matched ignoring case, or already on disk are
            // skipped; otherwise an AppDownloadTask is posted on AppUtils.handler after 300 ms and
            // the page is recorded.
            if ((app.entryPage != null) && (app.entryPage.length() > 0)) {
                boolean isInPending = false;
                for (int ii = 0; ii < pendingIcons.size(); ii++) {
                    String tmp = (String) pendingIcons.get(ii);
                    if (tmp.equalsIgnoreCase(app.entryPage)) {
                        isInPending = true;
                        break;
                    }
                }
                String path1 = NativeAppDownloader
                        .resolveLocalPath(app.entryPage);
                // resolveLocalPath never returns null: md5 maps a null page to "".
                isInPending = (new File(path1).exists()) ? true : isInPending;
                if (!isInPending) {
                    AppUtils.handler.postDelayed(new AppDownloadTask(this, app), 300);
                    pendingIcons.add(app.entryPage);
                }
            }
        }
        return view;
    }

    /**
     * Rebuilds filteredApps before calling super, so the grid's following getCount and getView
     * calls see the new subset; the label is localized again each time.
     */
    @Override
    public void notifyDataSetChanged() {
        filteredApps.clear();
        this.apps = AppManager.getInstance().recommendedApps;
        for (int i = 0; i < apps.size(); i++) {
            AppConfig item = (AppConfig) apps.get(i);
            if (item.extraItems.size() > 0) {
                for (int j = 0; j < item.extraItems.size(); j++) {
                    String tmp = (String) item.extraItems.get(j);
                    if (tmp.equalsIgnoreCase(ThemeManager.localizeText(
                            "exmobi_nativeappmanager_appcategory", context))) {
                        filteredApps.add(item);
                        break;
                    }
                }
            }
        }

        super.notifyDataSetChanged();
    }
}
