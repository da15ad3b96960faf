package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;

/**
 * 底部浮动条按钮点击事件监听器
 */
final class ActionClickListener3 implements View.OnClickListener {

	final BottomBarItemHolder holder;
   
    ActionClickListener3(BottomBarItemHolder ch){
    	holder = ch;
    }

    @Override
    public void onClick(View v) {
    	// Action and params come from the bound item. The context is read from
    	// GaeaMain.appContext at click time, not when the listener is created.
    	holder.bar.listener.onAction(holder.item.action, holder.item.params, GaeaMain.appContext);
    }

}
