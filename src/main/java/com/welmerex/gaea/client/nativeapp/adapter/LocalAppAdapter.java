/*
 * Lists installed apps from AppManager as rows showing logo, name and status, each with a
 * collapsible operations line. getView inflates a row once and binds the listeners that work
 * through the row holder. On every call it then rebinds the listeners that capture an app, since a
 * recycled row may show a different app. The app's fullScreen flag chooses the status text, which
 * operate action is bound (uninstall or delete) and whether the detail icon installs.
 * expandedOperateLayout is shared with OperateToggleListener so that opening one row's operations
 * line closes the previous one.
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

import java.util.ArrayList;

public class LocalAppAdapter extends BaseAdapter
{

    Context context;
    /**
     * Taken from AppManager at construction and not reloaded in this class; the empty list created
     * first is replaced.
     */
    private ArrayList apps;
    private LayoutInflater inflater;
    /**
     * A LocalAppRefreshCallback, whose methods all do nothing.
     */
    final LocalAppRefreshCallback clickHandler;
    /**
     * The operations line last toggled by OperateToggleListener, or null before any toggle; it
     * lets a tap on another row close the open one.
     */
    LinearLayout expandedOperateLayout;
    
    public LocalAppAdapter(Context context1)
    {
        apps = new ArrayList();
        clickHandler = new LocalAppRefreshCallback(this);
        context = context1;
        apps = AppManager.getInstance().getInstalledApps();
        inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    @Override
    public int getCount()
    {
        return apps.size();
    }

    @Override
    public Object getItem(int i)
    {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewgroup)
    {
        AppConfig app = (AppConfig)apps.get(index);
        ManagerRowHolder managerrowholder;
        if(view == null)
        {
            // New row: views are looked up by resource name once and kept in the holder stored as
            // the view's tag.
            view = inflater.inflate(AppUtils.getResourceId(context, "R.layout.exmobi_native_localapp_list_item"), null);
            managerrowholder = new ManagerRowHolder(this);
            managerrowholder.layout = (RelativeLayout)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_category_list_item"));
            managerrowholder.logo = (ImageView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_category_item_logo"));
            managerrowholder.name = (TextView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_category_app_name"));
            managerrowholder.version = (TextView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_emp_category_app_version"));
            managerrowholder.statusIcon = (ImageView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_native_more_btn"));
            managerrowholder.deleteIcon = (TextView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_native_download_txt"));
            managerrowholder.detailButton = (TextView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_native_remove_txt"));
            managerrowholder.operateLine = (LinearLayout)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_widget_view_operate"));
            managerrowholder.detailIcon = (ImageView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_native_appInstall_img"));
            managerrowholder.operateView = (ImageView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_native_appDelete_img"));
            managerrowholder.installIcon = (ImageView)view.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_native_appDetial_img"));
            view.setTag(managerrowholder);
            // These listeners refer to the holder, not to an app, so they stay valid when the row
            // is recycled and are set only once.
            managerrowholder.statusIcon.setOnClickListener(new ToggleClickListener(this, managerrowholder));
            managerrowholder.layout.setOnClickListener(new OperateToggleListener(this, managerrowholder));
            // New rows start with the operations line collapsed; a recycled row keeps whatever
            // state it had.
            managerrowholder.operateLine.setVisibility(View.GONE);
            managerrowholder.operateLine.setOnClickListener(new ManagerNoOpClickListener(this));
        }else
        {
            managerrowholder = (ManagerRowHolder)view.getTag();
        }
        // bound on every call so that recycled rows open the app they currently show
        managerrowholder.installIcon.setOnClickListener(new OpenDetailClickListener2(this, app));
        // A null result from loading the app's logo path falls back to the default grid icon.
        Drawable drawable = FileUtil.loadDrawable(((AppConfig)apps.get(index)).logo, view.getContext());
        if(drawable == null){
            drawable = context.getResources().getDrawable(AppUtils.getResourceId(context, "R.drawable.exmobi_native_grid_icon"));
        }
        managerrowholder.logo.setImageDrawable(drawable);
        
        managerrowholder.name.setText(((AppConfig)apps.get(index)).appName);
        // The status label depends only on the fullScreen flag.
        if(((AppConfig)apps.get(index)).fullScreen){
            managerrowholder.version.setText(ThemeManager.localizeText("exmobi_setuped",context));
        }else{
            managerrowholder.version.setText(ThemeManager.localizeText("exmobi_downloadmanager_downloaded",context));
        }
        // With fullScreen set, the detail icon is made unclickable and the operate button
        // uninstalls. Otherwise the operate button deletes and the detail icon installs the app.
        if(((AppConfig)apps.get(index)).fullScreen){
            managerrowholder.detailIcon.setClickable(false);
            managerrowholder.detailButton.setText(ThemeManager.localizeText("exmobi_res_msg_unload", context));
            managerrowholder.operateView.setOnClickListener(new ManagerUninstallClickListener(this, app));
        }else{
            managerrowholder.operateView.setOnClickListener(new ManagerDeleteClickListener(this,app));
            managerrowholder.detailButton.setText(ThemeManager.localizeText("exmobi_nativecategory_delete", context));
            managerrowholder.detailIcon.setClickable(true);
            managerrowholder.detailIcon.setOnClickListener(new ManagerInstallClickListener(this,app));
        }
        return view;
    }

}
