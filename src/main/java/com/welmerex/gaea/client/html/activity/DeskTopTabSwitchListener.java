/*
 * Toggles the desktop's right menu, tracked by rightMenuOpen. Closing slides the content back to x
 * 0 and calls refreshContent. Opening highlights the download tab, shows the download hint and
 * panel, and shifts the content right. It then reloads the app loader, rebinds appListView to a
 * new type-1 AppGridAdapter and opens the home page through SrvManager with no message.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.welmerex.gaea.client.common.AppGridAdapter;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.appmgr.SrvManager;
import com.welmerex.gaea.client.image.AppUtils;

final class DeskTopTabSwitchListener implements android.view.View.OnClickListener
{

	final DeskTopActivity activity;

	DeskTopTabSwitchListener(DeskTopActivity deskTopActivity)
	{
		activity = deskTopActivity;
	}

	public void onClick(View view)
	{
		if (activity.rightMenuOpen == true)
		{
			activity.contentView.startAnimation(activity.slideInAnim);
			activity.contentParams.x = 0;
			activity.contentView.setLayoutParams(activity.contentParams);
			activity.refreshContent();
			activity.rightMenuOpen = false;

		}
		else
		{
			activity.downloadTab.setBackgroundColor(Color.parseColor("#ed6c00"));
			activity.installedTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
			activity.downloadTabText.setTextColor(Color.parseColor("#f7f7f7"));
			activity.installedTabText.setTextColor(Color.parseColor("#808080"));

			activity.downloadHint.setVisibility(View.VISIBLE);
			activity.installedHint.setVisibility(View.GONE);

			activity.contentView.startAnimation(activity.slideOutAnim);
			// Mirrors the left menu's offset: with menuWidth 300 and dp(48) giving 96 px, x
			// becomes 204.
			activity.contentParams.x = activity.menuWidth - AppUtils.dp(48);
			activity.contentView.setLayoutParams(activity.contentParams);

			activity.installedPanel.setVisibility(View.GONE);
			activity.downloadPanel.setVisibility(View.VISIBLE);
			activity.rightMenuOpen = true;

			// 更新数据
			activity.appLoader.reload();
			// reload runs before the new adapter is built; clearing the adapter first detaches the
			// old one from the list.
			activity.appListView.setAdapter(null);
			AppGridAdapter appListAdapter = new AppGridAdapter(activity, 1);
			activity.appListView.setAdapter(appListAdapter);

			SrvManager.openHomePage((ScriptMessage) null, (Context) activity);
		}
	}

}
