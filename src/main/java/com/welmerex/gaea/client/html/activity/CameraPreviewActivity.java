package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoItem;
import com.welmerex.gaea.client.html.activity.photoupload.PhotoUploadState;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen gallery of photos. With extra "path" it shows the jpg files of that folder and
 * returns the folder as extra "dir"; without it, it shows the photos of the photo-upload grid
 * (PhotoUploadState.currentPhotos) from extra "position", with a mark to select each one.
 */
public class CameraPreviewActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/** An item with no bitmap held; ImageLoadThread decodes it. */
	static String unloadedTag = BitmapCache.trueTag;
	/** An item whose bitmap is decoded and held. */
	static String loadedTag = BitmapCache.falseTag;
	/** Path of the placeholder item shown while the photo list is read. */
	static String loadingPath = "exmobi_camera_loading";

	/** Paths of the photos shown, in gallery order; null until AlbumLoadThread has read them. */
	List photos;
	/** PreviewItems, one for each path in photos. */
	ArrayList images;
	PreviewAdapter adapter;
	Handler loadHandler;
	Handler pageHandler;
	Gallery gallery;
	View bottomBar;
	ImageView selectIndicator;
	TextView totalView;
	/** Index last selected in the gallery. */
	int touchIndex = -1;
	/** Index of the photo shown. */
	int currentIndex = -1;
	int initialPosition = -1;
	String photoDir;
	boolean selectMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_camera_preview"));

		selectMode = !getIntent().hasExtra("path");
		if (!selectMode) {
			photoDir = AppUtils.toRealPath(getIntent().getStringExtra("path"));
		}
		initialPosition = getIntent().getIntExtra("position", -1);

		gallery = (Gallery) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_gallery"));
		bottomBar = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_photo_bottom_freamlayout"));
		totalView = (TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_gallery_total"));
		selectIndicator = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_selectimage"));
		findViewById(AppUtils.getResourceId(this, "R.id.exmobi_preview_back")).setOnClickListener(
				new PreviewBackClickListener(this));
		if (selectMode) {
			selectIndicator.setOnClickListener(new PhotoSelectClickListener(this));
		} else {
			selectIndicator.setVisibility(View.GONE);
		}

		// Until the list is read the gallery holds one placeholder item showing the loading image.
		images = new ArrayList();
		images.add(new PreviewItem(loadingPath, loadedTag));
		adapter = new PreviewAdapter(this, this);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);

		loadHandler = new PreviewUpdateHandler(this);
		pageHandler = new PageChangeHandler(this);
		showDialog(0);
		new AlbumLoadThread(this).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(ThemeManager.localizeText("exmobi_camerapreview_loading", this));
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Reads the paths of the photos to show and makes one unloaded PreviewItem for each. Runs on
	 * AlbumLoadThread.
	 */
	List loadPhotos() {
		ArrayList paths = new ArrayList();
		if (selectMode) {
			for (int i = 0; i < PhotoUploadState.currentPhotos.size(); i++) {
				paths.add(((PhotoItem) PhotoUploadState.currentPhotos.get(i)).path);
			}
		} else {
			File[] files = new File(photoDir).listFiles(new JpgFilenameFilter(this));
			if (files != null) {
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++) {
					paths.add(files[i].getAbsolutePath());
				}
			}
		}
		ArrayList items = new ArrayList();
		for (int i = 0; i < paths.size(); i++) {
			items.add(new PreviewItem((String) paths.get(i), unloadedTag));
		}
		images = items;
		return paths;
	}

	/**
	 * Shows photo index: only it and its two neighbours keep bitmaps, those still unloaded are
	 * decoded, and the counter and select mark follow.
	 */
	void showPhoto(int index) {
		int first = Math.max(index - 1, 0);
		int last = Math.min(index + 1, images.size() - 1);
		BitmapCache.releaseImagesOutside(images, first, last);
		for (int i = first; i <= last; i++) {
			new ImageLoadThread(this, i).start();
		}
		totalView.setText((index + 1) + "/" + photos.size());
		if (selectMode && index < PhotoUploadState.currentPhotos.size()) {
			PhotoItem item = (PhotoItem) PhotoUploadState.currentPhotos.get(index);
			selectIndicator.setImageResource(AppUtils.getResourceId(this, item.selected
					? "R.drawable.exmobi_photo_preview_selected" : "R.drawable.exmobi_photo_preview_noselect"));
		}
	}

	/** Redraws the gallery once a bitmap is decoded; may be called from any thread. */
	void refreshImages() {
		runOnUiThread(new AdapterRefreshRunnable(this));
	}

	/** Closes the preview; a folder preview returns its folder as extra "dir". */
	void goBack() {
		if (!selectMode) {
			getIntent().putExtra("dir", photoDir);
			setResult(RESULT_OK, getIntent());
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/** A selection is applied only when it still stands 500 ms later (DelayedSelectThread). */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (photos == null) {
			return;
		}
		touchIndex = position;
		new DelayedSelectThread(this, pageHandler).start();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapCache.clearCache();
	}
}
