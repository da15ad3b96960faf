/*
 * Demo screen that shows the about layout, points statistics reporting at the gateway from the
 * client settings, logs one custom event at creation, and reports pause and resume to MobArkAgent.
 */
package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.welmerex.gaea.client.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exmobi_about);
        // setReportUrl appends "/uaaup", so uploads go to the gateway root plus that path.
        MobArkAgent.setReportUrl(MobArkAgent.getGatewayUrl());
        MobArkAgent.onEvent(this, "中文中文中文", "中文中文中文中文编辑拉拉垃圾啊");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("test", "Pause");
        MobArkAgent.onPause(this);
        if (this.findViewById(5) instanceof Button) ((Button)this.findViewById(5)).setText("123");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("test", "Resume");
        MobArkAgent.onResume(this);
    }
}
