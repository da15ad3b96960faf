/*
 * Closes the download manager screen on click: it finishes the activity, then overrides the exit
 * transition with the slide-right-in and slide-right-out animations, looked up by resource name.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.View;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * 下载管理退出监听器
 */
final class DownLoadExitListener implements View.OnClickListener {
	final DownLoadManagerActivity downLoadActivity;

	DownLoadExitListener(DownLoadManagerActivity activity) {
		this.downLoadActivity = activity;
	}

	@Override
	public void onClick(View view) {
		// 关闭动画
		Context ctx = downLoadActivity;
		downLoadActivity.finish();
		downLoadActivity.overridePendingTransition(
				AppUtils.getResourceId(ctx, "R.anim.exmobi_slide_right_in"),
				AppUtils.getResourceId(ctx, "R.anim.exmobi_slide_right_out"));
	}
}
