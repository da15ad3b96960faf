package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.nativeapp.adapter.AppListAdapter;

/**
 * The apps of one store category (AppManager.appInfos, loaded by command 101), with the row
 * actions of AppListAdapter: download, update, install, delete, uninstall and detail.
 */
public class NativeCategoryDetailActivity extends Activity
{
    /** Intent extra with the category's name, shown as the title. */
    static final String EXTRA_TITLE = "title";

    AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_native_category_layout"));
        GaeaMain.addActivity(this);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) find("exmobi_emp_taskbar_text")).setText(title != null && title.length() > 0
                ? title : ThemeManager.localizeText("exmobi_nativecategory_appcategory", this));
        find("exmobi_emp_category_taskbar_goback").setOnClickListener(new CategoryCloseListener(this));

        adapter = new AppListAdapter(this);
        ((ListView) find("exmobi_emp_category_detail_list")).setAdapter(adapter);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        refreshList();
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

    /** Rescans the installed apps and redraws the list, after an install, a removal or a new answer. */
    public void refreshList()
    {
        AppManager.getInstance().refreshInstalledApps();
        adapter.refresh();
    }
}
