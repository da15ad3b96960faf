/*
 * Handles a click by asking the holder's activity app manager to set up the holder's item, passing
 * its app id, its update URL and the global application context.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;

final class ActionClickListener implements android.view.View.OnClickListener {
	final AppSetupClickListener holder;
	ActionClickListener(final AppSetupClickListener holder){
		super();
		this.holder = holder;
	}

	public void onClick(View v) { 
	    holder.activity.appManager.setupApp(
	        holder.item.appId,
	        holder.item.updateUrl,
	        GaeaMain.appContext
	    );
	}
}
