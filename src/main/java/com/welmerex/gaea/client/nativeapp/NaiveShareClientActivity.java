package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The "share the client" screen: the client's name under a title bar whose back button closes it.
 */
public class NaiveShareClientActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_native_client_share"));
        GaeaMain.addActivity(this);

        ((TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_emp_taskbar_text")))
                .setText(ThemeManager.localizeText("exmobi_nativeclientshare_share", this));
        findViewById(AppUtils.getResourceId(this, "R.id.exmobi_emp_category_taskbar_goback"))
                .setOnClickListener(new ShareBackClickListener(this));
    }

    @Override
    protected void onDestroy()
    {
        GaeaMain.removeActivity(this);
        super.onDestroy();
    }
}
