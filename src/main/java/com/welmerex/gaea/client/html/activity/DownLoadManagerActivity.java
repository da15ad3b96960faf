package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.appmgr.DownloadItem;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.common.DownloadAdapter;
import com.welmerex.gaea.client.common.DownloadingAdapter;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.view.IconState;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;

/**
 * The download manager: a "downloading" tab with the running downloads (each can be cancelled)
 * and a "downloaded" tab with the finished files (a tap opens one, a long press offers to copy
 * it to the download folder).
 */
public class DownLoadManagerActivity extends Activity {
	boolean downloadingTabSelected;
	View downloadingTab;
	View downloadedTab;
	TextView downloadingTabText;
	TextView downloadedTabText;
	View downloadingTabLine;
	View downloadedTabLine;
	ListView downloadingListView;
	ListView downloadedListView;
	View emptyView;
	/** The back button's look while it is pressed. */
	IconState pressedIconState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_download_layout"));
		GaeaMain.addActivity(this);

		((TextView) find("exmobi_desktop_taskbar_text")).setText(AppUtils.getResourceId(this, "R.string.exmobi_desktop_more_list_download"));
		IconState backIconState = new IconState();
		backIconState.drawable = getResources().getDrawable(AppUtils.getResourceId(this, "R.drawable.exmobi_titlebar_back"));
		pressedIconState = new IconState();
		pressedIconState.drawable = getResources().getDrawable(AppUtils.getResourceId(this, "R.drawable.exmobi_titlebar_back_click"));
		ImageView back = (ImageView) find("exmobi_desktop_taskbar_goback");
		back.setBackgroundDrawable(backIconState.drawable);
		back.setOnTouchListener(new TouchHighlightListener(this, back, backIconState));
		back.setOnClickListener(new DownLoadExitListener(this));

		downloadingTab = find("exmobi_download_operate_downloading");
		downloadedTab = find("exmobi_download_operate_downloaded");
		downloadingTabText = (TextView) ((ViewGroup) downloadingTab).getChildAt(0);
		downloadingTabLine = ((ViewGroup) downloadingTab).getChildAt(1);
		downloadedTabText = (TextView) ((ViewGroup) downloadedTab).getChildAt(0);
		downloadedTabLine = ((ViewGroup) downloadedTab).getChildAt(1);
		downloadingTab.setOnClickListener(new DownloadTabClickListener(this));
		downloadedTab.setOnClickListener(new DownloadRetryClickListener(this));
		emptyView = find("exmobi_show_download_info");

		downloadingListView = (ListView) find("exmobi_downloading_list");
		downloadingListView.setAdapter(new DownloadingAdapter(this, downloadingListView));
		downloadedListView = (ListView) find("exmobi_downloaded_list");
		downloadedListView.setAdapter(new DownloadAdapter(this) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				View row = super.getView(position, view, parent);
				final DownloadItem item = (DownloadItem) getItem(position);
				row.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						askCopy(item.savePath);
						return true;
					}
				});
				return row;
			}
		});

		if (ClientManager.downloads.count(0) > 0) {
			downloadingTab.performClick();
		} else {
			showDownloadedTab();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.handler.post(new EmptyDownloadCheckTask(this));
	}

	@Override
	protected void onDestroy() {
		ClientManager.downloads.setCallback(0, null);
		ClientManager.downloads.setCallback(1, null);
		DownloadingAdapter.listView = null;
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Switches to the "downloaded" tab: orange tab with light text and underline shown, the other
	 * tab greyed out; the empty note shows when there is no finished file.
	 */
	void showDownloadedTab() {
		downloadingTabSelected = false;
		downloadedTab.setBackgroundColor(Color.parseColor("#ed6c00"));
		downloadingTab.setBackgroundColor(Color.parseColor("#e5e5e5"));
		downloadedTabText.setTextColor(Color.parseColor("#f7f7f7"));
		downloadingTabText.setTextColor(Color.parseColor("#808080"));
		downloadedTabLine.setVisibility(View.VISIBLE);
		downloadingTabLine.setVisibility(View.GONE);
		downloadedListView.setVisibility(View.VISIBLE);
		downloadingListView.setVisibility(View.GONE);
		emptyView.setVisibility(downloadedListView.getAdapter().isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** A finished file was taken off the list: the empty note shows once none is left. */
	public void onDownloadRemoved() {
		if (!downloadingTabSelected && downloadedListView.getAdapter().isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies a downloaded file into the download folder (the settings' one, else the device's
	 * Download folder), keeping its name. False when the file is missing or the copy fails.
	 */
	boolean copyFile(String path) {
		File src = new File(AppUtils.toRealPath(path));
		if (!src.isFile()) {
			return false;
		}
		String dir = GlobalConfig.getSetting().downloadDir;
		File target = dir != null && dir.length() > 0 ? new File(dir)
				: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		target.mkdirs();
		return FileUtil.copyFile(src, new File(target, src.getName()));
	}

	private void askCopy(String path) {
		new AlertDialog.Builder(this)
				.setTitle(AppUtils.getResourceId(this, "R.string.exmobi_downloadeditem_save"))
				.setMessage(AppUtils.getResourceId(this, "R.string.exmobi_copyfile_info"))
				.setPositiveButton(AppUtils.getResourceId(this, "R.string.exmobi_ok"), new FileCopyResultListener(this, path))
				.setNegativeButton(AppUtils.getResourceId(this, "R.string.exmobi_cancel"), new DownloadNoOpDialogListener(this))
				.show();
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}
}
