/*
 * Dispatches desktop menu taps by list position. Position 0 reloads the page and 1 resets.
 * Positions 2 to 4 open the settings, registration and about screens. Position 5 slides in the
 * panel, and 6 asks whether to exit.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

final class DeskTopMenuClickListener implements AdapterView.OnItemClickListener {
	
	final DeskTopActivity activity;
	
	DeskTopMenuClickListener (DeskTopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside 0 to 6 do nothing, so the menu's item order must match these cases.
		switch (position) {
		case 0:
			AppUtils.reloadPage(activity);
			break;
		case 1:
			AppUtils.reset(activity);
			break;
		case 2:
			//参数设置
			Intent intent = new Intent(activity, SettingActivity.class);
			// A negative request code means no result is delivered back, the same as with
			// startActivity.
			activity.startActivityForResult(intent, -1);
			break;
		case 3:
			//注册信息
			intent = new Intent(activity, RegisterActivity.class);
			activity.startActivityForResult(intent, -1);
			break;
		case 4:
			//关于设置
			intent = new Intent(activity, AboutActivity.class);
			activity.startActivityForResult(intent, -1);
			break;
		case 5:
			// bringToFront lifts the panel above the content before the slide-in animation is
			// attached; panelShown is the flag DeskTopHidePanelClickListener clears.
			activity.slidePanel.setVisibility(View.VISIBLE);
			activity.slidePanel.bringToFront();
			activity.slidePanel.setAnimation(AnimationUtils
					.loadAnimation(
							activity,
							AppUtils.getResourceId(activity,
									"R.anim.exmobi_slide_right_in")));
			activity.panelShown = true;

			break;
		case 6:
			//退出应用
			String hint = ThemeManager.localizeText( "exmobi_desktop_exit", activity);
			String msg = ThemeManager.localizeText(
					"exmobi_res_msg_ask", activity);
			// This listener does not exit anything itself: the alert carries EXIT_REQUEST_CODE and
			// the localized texts back to the activity.
			activity.showAlert(
					AlertType.ALERT_ASK, hint,
					msg, DeskTopActivity.EXIT_REQUEST_CODE, "", activity);
			break;
		}
	}
}
