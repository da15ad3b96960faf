package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.appmgr.SrvManager;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.nativeapp.network.NativeAppDownloader;

import java.io.File;

/**
 * Detail of one store app: icon, name, version, size and description, with the buttons its state
 * allows: download it, update it, install its stored apk, download it again, open it or delete it.
 */
public class NativeAppDetialActivity extends Activity
{
    /**
     * The app shown; set by the screen that opens this one, before startActivity, and replaced by
     * the installed record once the app is installed (DetailLoadRunnable).
     */
    public static AppConfig currentApp;

    Button installButton;
    Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_native_appdetial"));
        GaeaMain.addActivity(this);

        ((TextView) find("exmobi_emp_taskbar_text")).setText(ThemeManager.localizeText("exmobi_nativeappdetial_appdetail", this));
        find("exmobi_emp_appmanager_taskbar_workspace").setOnClickListener(new DetailCloseClickListener(this));
        find("exmobi_widget_icon_bg").setOnClickListener(new DetailActionClickListener(this));
        installButton = (Button) find("exmobi_native_install_btn");
        actionButton = (Button) find("exmobi_native_delete_btn");
        refreshView();
    }

    @Override
    protected void onDestroy()
    {
        GaeaMain.removeActivity(this);
        super.onDestroy();
    }

    private View find(String id)
    {
        return findViewById(AppUtils.getResourceId(this, "R.id." + id));
    }

    /**
     * Shows currentApp and sets the buttons for its state: not downloaded, a newer version on the
     * server, installed, or downloaded but not installed.
     */
    public void refreshView()
    {
        if (currentApp == null)
        {
            finish();
            return;
        }
        ((TextView) find("exmobi_appdetial_name")).setText(currentApp.appName);
        ((TextView) find("exmobi_appdetial_version")).setText(ThemeManager.localizeText("exmobi_nativeappdetial_version", this) + currentApp.version);
        ((TextView) find("exmobi_appdetial_size")).setText(currentApp.cacheDir.length() > 0
                ? ThemeManager.localizeText("exmobi_res_msg_size", this) + currentApp.cacheDir : "");
        ((TextView) find("exmobi_native_detail_appDetail_one")).setText(currentApp.description.length() > 0
                ? currentApp.description : ThemeManager.localizeText("exmobi_nativeshare_nodescription", this));
        ((ImageView) find("exmobi_widget_icon_bg")).setImageDrawable(loadIcon(currentApp));

        AppConfig installed = AppManager.getInstance().findInstalledApp(currentApp.appId);
        installButton.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        if (installed == null)
        {
            installButton.setText(ThemeManager.localizeText("exmobi_res_msg_down", this));
            installButton.setOnClickListener(new DownloadPromptClickListener(this));
        }
        else if (AppUtils.compareVersion(currentApp.version, installed.version) > 0)
        {
            installButton.setText(ThemeManager.localizeText("exmobi_res_msg_update", this));
            installButton.setOnClickListener(new DetailShareClickListener(this));
            actionButton.setVisibility(View.VISIBLE);
            if (installed.fullScreen)
            {
                actionButton.setText(ThemeManager.localizeText("exmobi_switchview_open", this));
                actionButton.setOnClickListener(new ActivityAppClickListener(this, installed));
            }
            else
            {
                actionButton.setText(ThemeManager.localizeText("exmobi_nativecategory_delete", this));
                actionButton.setOnClickListener(new DetailRemoveClickListener(this));
            }
        }
        else if (installed.fullScreen)
        {
            actionButton.setText(ThemeManager.localizeText("exmobi_switchview_open", this));
            AppUtils.handler.post(new DetailLoadRunnable(this));
        }
        else
        {
            installButton.setText(ThemeManager.localizeText("exmobi_res_msg_setup", this));
            actionButton.setText(ThemeManager.localizeText("exmobi_logicmodule_redownload", this));
            AppUtils.handler.post(new InstallButtonRunnable(this));
        }
    }

    /** The app's logo, else its icon downloaded from the store, else the default icon. */
    private Drawable loadIcon(AppConfig app)
    {
        Drawable d = FileUtil.loadDrawable(app.logo, this);
        if (d == null && app.entryPage != null && app.entryPage.length() > 0
                && new File(NativeAppDownloader.resolveLocalPath(app.entryPage)).exists())
        {
            d = FileUtil.loadDrawable(NativeAppDownloader.resolveLocalPath(app.entryPage), this);
        }
        if (d == null)
        {
            d = getResources().getDrawable(AppUtils.getResourceId(this, "R.drawable.exmobi_native_grid_icon"));
        }
        return d;
    }

    /**
     * The main action for the app's state: open it once its package is installed, otherwise ask
     * the server for it (again, when its stored apk would not install).
     */
    void performAction()
    {
        if (currentApp == null)
        {
            return;
        }
        AppConfig installed = AppManager.getInstance().findInstalledApp(currentApp.appId);
        if (installed != null && installed.fullScreen)
        {
            openApp(installed, this);
        }
        else
        {
            SrvManager.requestSetup(currentApp.appId, currentApp.version, currentApp.startPage);
        }
    }

    /**
     * Starts the installed Android package of a native app (appKey): the activity its config.xml
     * names, else the package's launcher screen.
     */
    void openApp(AppConfig app, Context context)
    {
        if (app == null || app.appKey == null || app.appKey.length() == 0)
        {
            return;
        }
        Intent intent;
        if (app.contactUrl != null && app.contactUrl.trim().length() > 0)
        {
            String name = app.contactUrl.trim();
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(app.appKey, name.startsWith(".") ? app.appKey + name : name);
        }
        else
        {
            intent = context.getPackageManager().getLaunchIntentForPackage(app.appKey);
        }
        if (intent == null)
        {
            return;
        }
        try
        {
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
