package com.welmerex.gaea.client.html.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Picks a directory: lists the folders of the current one (with ".." to go up, except at
 * rootPath), or goes to a path typed in. The folder shown last is the result, extra "dir". Extras
 * "root" and "path" set the root (default: the external storage) and the first folder.
 */
public class SelectDirActivity extends ListActivity {
	/** Set when the next load comes from moving to another folder, which starts at the top. */
	boolean navigating;
	File currentDir;
	String rootPath;

	private EditText pathInput;
	private final ArrayList<File> dirs = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_filelist"));
		GaeaMain.addActivity(this);

		rootPath = getIntent().getStringExtra("root");
		if (rootPath == null || rootPath.length() == 0) {
			rootPath = Environment.getExternalStorageDirectory().getPath();
		}
		pathInput = (EditText) find("exmobi_directory_input");
		find("exmobi_directory_text").setOnClickListener(new SelectDirShowListClickListener(this));
		find("exmobi_button_home_pick").setOnClickListener(new SelectDirParentClickListener(this));
		find("exmobi_button_sdcard_pick").setOnClickListener(new SelectDirRefreshClickListener(this));
		find("exmobi_button_directory_pick").setOnClickListener(new SelectDirCloseClickListener(this));
		getListView().setEmptyView(find("exmobi_empty"));

		String start = getIntent().getStringExtra("path");
		currentDir = new File(start != null && start.length() > 0 ? start : rootPath);
		navigating = true;
		loadDir(currentDir);
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		navigating = true;
		loadDir(dirs.get(position));
	}

	/**
	 * Shows the folders in dir, sorted by name, and makes dir the current folder and the result.
	 * A reload of the same folder keeps the list where it was scrolled to.
	 */
	void loadDir(File dir) {
		int first = navigating ? 0 : getListView().getFirstVisiblePosition();
		navigating = false;
		currentDir = dir;
		dirs.clear();
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		File parent = dir.getParentFile();
		if (parent != null && !dir.getPath().equals(new File(rootPath).getPath())) {
			dirs.add(parent);
			rows.add(row(AppUtils.getResourceId(this, "R.drawable.exmobi_filebrowser_up"), "..", parent.getPath()));
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : files) {
				if (f.isDirectory()) {
					dirs.add(f);
					rows.add(row(AppUtils.getResourceId(this, "R.drawable.exmobi_common_dir"), f.getName(),
							DateFormat.format("yyyy-MM-dd HH:mm", f.lastModified()).toString()));
				}
			}
		}
		setListAdapter(new SimpleAdapter(this, rows, AppUtils.getResourceId(this, "R.layout.exmobi_filelist_item"),
				new String[] { "icon", "text", "info" },
				new int[] { AppUtils.getResourceId(this, "R.id.exmobi_icon"), AppUtils.getResourceId(this, "R.id.exmobi_text"),
						AppUtils.getResourceId(this, "R.id.exmobi_info") }));
		getListView().setSelection(Math.min(first, rows.size()));
		pathInput.setText(dir.getPath());
		setResult(RESULT_OK, new Intent().putExtra("dir", dir.getPath()));
	}

	/** Reloads the current folder. */
	void refreshFiles() {
		loadDir(currentDir);
	}

	/** Goes to the folder typed in the path field; a path that is no folder is refused. */
	void showFileList() {
		File dir = new File(pathInput.getText().toString().trim());
		if (!dir.isDirectory()) {
			Toast.makeText(this, AppUtils.getResourceId(this, "R.string.exmobi_fileselectfail"), Toast.LENGTH_SHORT).show();
			return;
		}
		navigating = true;
		loadDir(dir);
	}

	private static HashMap<String, Object> row(int icon, String text, String info) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("icon", icon);
		row.put("text", text);
		row.put("info", info);
		return row;
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}
}
