/*
 * Feeds a list view with one row per entry of AppManager's appInfos list, which it reads directly
 * rather than copying. getView builds or recycles a row, keeping its views in a ListItemViewHolder
 * stored as the row's tag. It then sets the icon and name, and picks the row's actions from two
 * things: whether AppManager holds an installed record for the same appId, and how the versions
 * compare. Listeners get this adapter and read its context and operateLine fields. Rows whose icon
 * file is not yet on disk schedule a delayed task, once per entry page.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.nativeapp.AppManager;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDownloader;

import java.io.File;
import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with AppManager's appInfos object itself, so
     * getCount and getItem read that shared list; visible rows pick up changes when refresh() is
     * called.
     */
    private ArrayList installedApps = new ArrayList();
    /**
     * Entry pages, matched ignoring case, for which an AppDownloadRunnable has already been
     * posted. Only this class touches the list and nothing removes entries, so each page is posted
     * at most once per adapter.
     */
    private ArrayList pendingIcons = new ArrayList();
    private LayoutInflater inflater;

    Context context;
    /**
     * Detail panel most recently toggled by ExpandClickListener or MoreClickListener; null until
     * the first such click, and used to hide that panel when another row's panel is toggled.
     */
    LinearLayout operateLine;

    final ListRefreshCallback callback;
    public AppListAdapter(Context context) {
        this.callback = new ListRefreshCallback(this);
        this.context = context;
        this.installedApps = AppManager.getInstance().appInfos;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only triggers notifyDataSetChanged; the list then calls getView again, which re-reads
     * installedApps and the installed state from AppManager.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return installedApps.size();
    }

    @Override
    public Object getItem(int position) {
        return installedApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the shared list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ListItemViewHolder holder = null;
        AppConfig app = (AppConfig) installedApps.get(position);

        if (convertView == null) {
            // Layout and view ids are looked up by resource name through AppUtils.getResourceId,
            // and the row is inflated without a parent.
            view = inflater.inflate(AppUtils.getResourceId(context,
                    "R.layout.exmobi_native_applist_item"), null);
            holder = new ListItemViewHolder(this);
            holder.itemLayout = (RelativeLayout) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_emp_category_list_item"));
            holder.logoImage = (ImageView) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_emp_category_item_logo"));
            holder.nameText = (TextView) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_emp_category_app_name"));
            holder.versionText = (TextView) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_emp_category_app_version"));
            holder.detailLayout = (LinearLayout) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_widget_view_operate"));
            holder.moreOperateLayout = (LinearLayout) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_appInstall_line"));
            holder.installLayout = (LinearLayout) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_appDelete_line"));
            holder.deleteLayout = (LinearLayout) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_appDetial_line"));

            holder.installImage = (ImageView) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_appInstall_img"));
            holder.deleteImage = (ImageView) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_appDelete_img"));
            holder.detailImage = (ImageView) view.findViewById(AppUtils
                    .getResourceId(context,
                            "R.id.exmobi_native_appDetial_img"));
            holder.moreImage = (ImageView) view.findViewById(AppUtils
                    .getResourceId(context, "R.id.exmobi_native_more_btn"));
            holder.downloadText = (TextView) view.findViewById(AppUtils
                    .getResourceId(context, "R.id.exmobi_native_download_txt"));
            holder.removeText = (TextView) view.findViewById(AppUtils
                    .getResourceId(context, "R.id.exmobi_native_remove_txt"));

            // Only freshly inflated rows start with the panel hidden; a recycled row keeps
            // whatever visibility its panel had.
            holder.detailLayout.setVisibility(View.GONE);
            // Giving the panel a listener that does nothing makes it clickable, so taps inside it
            // are consumed there.
            holder.detailLayout.setOnClickListener(new NoOpClickListener(this));
            // These two listeners depend only on the holder, not on the app, so binding them once
            // at inflation stays correct when the row is recycled for another position.
            holder.moreImage.setOnClickListener(new MoreClickListener(this, holder));
            holder.itemLayout.setOnClickListener(new ExpandClickListener(this, holder));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ListItemViewHolder) view.getTag();
        }

        // bound on every call so a recycled row opens the details of its current app
        holder.detailImage.setOnClickListener(new OpenDetailClickListener(this, app));

        // Icon source is the file at the entry page's local path if it exists, else the bundled
        // grid icon; if loading yields null, the bundled icon is set by resource id instead.
        Drawable d;
        String logopath = NativeAppDownloader.resolveLocalPath(app.entryPage);
        File f = new File(logopath);
        if (f.exists()) {
            d = FileUtil.loadDrawable(logopath, context);
        } else {
            d = context.getResources().getDrawable(AppUtils.getResourceId(
                    context, "R.drawable.exmobi_native_grid_icon"));
        }

        if (d != null) {
            holder.logoImage.setImageDrawable(d);
        } else {
            holder.logoImage.setImageResource(AppUtils.getResourceId(context,
                    "R.drawable.exmobi_native_grid_icon"));
        }
        holder.nameText.setText(app.appName);

        // A null result means the app has no installed record, which selects the download state
        // further down.
        AppConfig installedApp = AppManager.getInstance().findInstalledApp(app.appId);
        if (installedApp != null) {
            holder.installImage.setImageResource(AppUtils.getResourceId(
                    context, "R.drawable.exmobi_native_install_click_bg"));
            // Copies the installed appKey onto the list entry, so listeners and the detail screen
            // that are given the list entry rather than the installed record carry the same key.
            app.appKey = installedApp.appKey;
            holder.deleteImage.setClickable(true);
            // Full-screen installed apps get the system uninstall path through the installed
            // record; others get the delete confirmation bound to the list entry.
            if (installedApp.fullScreen)
            {
                holder.removeText.setText(ThemeManager.localizeText(
                        "exmobi_res_msg_unload", context));
                holder.deleteImage.setOnClickListener(new UninstallClickListener(this,installedApp));
            }
            else
            {
                holder.deleteImage.setOnClickListener(new DeleteClickListener(this, app));
                holder.removeText.setText(ThemeManager.localizeText(
                        "exmobi_nativecategory_delete", context));
            }
            // The list entry's version is passed to compareVersion as the available version. A
            // positive result means it is newer than the installed version, and the update action
            // is offered.
            if (AppUtils.compareVersion(app.version, installedApp.version) > 0) {
                // Update state: the install image keeps the install background set above and now
                // opens the update confirmation for the list entry.
                holder.installImage.setClickable(true);
                holder.downloadText.setText(ThemeManager.localizeText(
                        "exmobi_nativecategory_update", context));
                holder.installImage.setOnClickListener(new UpdateClickListener(this,app));
                holder.versionText.setText(ThemeManager.localizeText(
                        "exmobi_nativecategory_canupdate", context));
            } else {
                // Up to date and full-screen: no install action is offered, so the install image
                // is made non-clickable.
                if (installedApp.fullScreen) {
                    holder.downloadText.setText(ThemeManager.localizeText(
                            "exmobi_res_msg_down", context));
                    holder.installImage.setClickable(false);
                    holder.versionText.setText(ThemeManager.localizeText(
                            "exmobi_setuped", context));
                } else {
                    // Up to date but not full-screen: the install action is offered using the
                    // installed record, whose appKey is used to find the APK.
                    holder.downloadText.setText(ThemeManager.localizeText(
                            "exmobi_res_msg_setup", context));
                    holder.versionText.setText(ThemeManager.localizeText(
                            "exmobi_res_msg_notsetup", context));
                    holder.installImage.setClickable(true);
                    holder.installImage.setOnClickListener(new InstallClickListener(this,installedApp));
                }
            }

        } else {
            // Not installed: the delete image is disabled and the install image starts the
            // download confirmation for the list entry.
            holder.installImage.setImageResource(AppUtils.getResourceId(
                    context, "R.drawable.exmobi_native_download_click_bg"));

            holder.deleteImage.setClickable(false);
            holder.installImage.setClickable(true);
            holder.downloadText.setText(ThemeManager.localizeText(
                    "exmobi_res_msg_down", context));
            holder.installImage.setOnClickListener(new DownloadClickListener(this, app));
            holder.versionText.setText(ThemeManager.localizeText(
                    "exmobi_nativecategory_nodownload", context));
        }

        // Scheduling is skipped when the entry page is empty, already in pendingIcons, or already
        // present as a local file. Otherwise an AppDownloadRunnable for this app is posted on
        // AppUtils.handler with a 300 ms delay and the page is recorded.
        if ((app.entryPage != null) && (app.entryPage.length() > 0)) {
            boolean isInPending = false;
            for (int ii = 0; ii < pendingIcons.size(); ii++) {
                String tmp = (String) pendingIcons.get(ii);
                if (tmp.equalsIgnoreCase(app.entryPage)) {
                    isInPending = true;
                    break;
                }
            }
            String path1 = NativeAppDownloader.resolveLocalPath(app.entryPage);
            isInPending = (new File(path1).exists()) ? true : isInPending;
            if (!isInPending) {
                AppUtils.handler.postDelayed(new AppDownloadRunnable(this, app),
                        300);
                pendingIcons.add(app.entryPage);
            }
        }
        return view;
    }
}
