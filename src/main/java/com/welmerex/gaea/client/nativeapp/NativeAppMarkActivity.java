package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.nativeapp.adapter.AppMarkAdapter;
import com.welmerex.gaea.client.nativeapp.adapter.CategoryAppAdapter;
import com.welmerex.gaea.client.nativeapp.adapter.LocalAppAdapter;
import com.welmerex.gaea.client.nativeapp.network.NativeAppListRequest;

import org.json.JSONException;

/**
 * App store home with three tabs in a flipper: the recommended apps (a grid), the categories and
 * the apps installed here. The first two lists come from the store server (AppManager loads the
 * answer and StoreLoadedRunnable refreshes this screen).
 */
public class NativeAppMarkActivity extends Activity
{
    boolean firstTabSelected = true;
    boolean secondTabSelected = false;
    boolean thirdTabSelected = false;
    View firstTabLayout;
    View secondTabLayout;
    View thirdTabLayout;
    View firstTabIndicator;
    View secondTabIndicator;
    View thirdTabIndicator;
    View firstTabIcon;
    View secondTabIcon;
    View thirdTabIcon;
    TextView firstTabTitle;
    TextView secondTabTitle;
    TextView thirdTabTitle;
    ViewFlipper tabFlipper;

    /** The recommended apps; NativeAppItemClickListener opens the tapped one. */
    CategoryAppAdapter appAdapter;
    AppMarkAdapter categoryAdapter;
    LocalAppAdapter localAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!GlobalConfig.xpushEnabled)
        {
            setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_native_applaction_mark"));
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_native_applaction_mark_pad"));
        }
        GaeaMain.addActivity(this);

        ((TextView) find("exmobi_native_taskbar_text")).setText(ThemeManager.localizeText("exmobi_nativeappmark_appstore", this));
        find("exmobi_native_appmark_taskbar_workspace").setOnClickListener(new MarkCloseClickListener(this));

        firstTabLayout = find("exmobi_native_appmark_tuijian");
        firstTabIndicator = find("exmobi_native_tuijian_item_bg");
        firstTabIcon = find("exmobi_native_image1");
        firstTabTitle = (TextView) find("exmobi_native_mark_tuijian_tip");
        secondTabLayout = find("exmobi_native_appmark_fenlei");
        secondTabIndicator = find("exmobi_native_appfenlei_item_bg");
        secondTabIcon = find("exmobi_native_image2");
        secondTabTitle = (TextView) find("exmobi_native_mark_fenlei_tip");
        thirdTabLayout = find("exmobi_native_appmark_local");
        thirdTabIndicator = find("exmobi_native_applocal_item_bg");
        thirdTabIcon = find("exmobi_native_image3");
        thirdTabTitle = (TextView) find("exmobi_native_mark_local_tip");
        tabFlipper = (ViewFlipper) find("exmobi_native_appmark_grid");
        firstTabLayout.setOnClickListener(new MarkTabOneClickListener(this));
        secondTabLayout.setOnClickListener(new MarkTabTwoClickListener(this));
        thirdTabLayout.setOnClickListener(new MarkTabThreeClickListener(this));

        AppManager.getInstance().refreshInstalledApps();
        appAdapter = new CategoryAppAdapter(this);
        categoryAdapter = new AppMarkAdapter(this);
        localAdapter = new LocalAppAdapter(this);

        GridView grid = (GridView) find("exmobi_native_mark_gridview");
        grid.setAdapter(appAdapter);
        grid.setEmptyView(find("exmobi_native_appmark_emptylinear"));
        grid.setOnItemClickListener(new NativeAppItemClickListener(this));
        ListView categories = (ListView) find("exmobi_native_appmark_list");
        categories.setAdapter(categoryAdapter);
        categories.setEmptyView(find("exmobi_native_appmark_emptylinear1"));
        categories.setOnItemClickListener(new NativeAppMarkItemClickListener(this));
        ListView local = (ListView) find("exmobi_native_appmark_list_local");
        local.setAdapter(localAdapter);
        local.setEmptyView(find("exmobi_native_appmark_emptylinear2"));

        // The categories and the recommended apps of the store (command 100).
        NativeAppListRequest request = new NativeAppListRequest();
        request.url = "home_exmobi@welmerex";
        try
        {
            request.params.put("version", "1.0");
        }
        catch (JSONException e)
        {
        }
        EventDispatcher.getInstance().dispatch(3, request, this);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // An app may have been installed or removed on a screen opened from here.
        refreshApps();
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

    /** Rescans the installed apps and redraws the three lists. */
    public void refreshApps()
    {
        AppManager.getInstance().refreshInstalledApps();
        appAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
        localAdapter.notifyDataSetChanged();
    }
}
