package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of the device's pictures with a check mark on each. Up to extra "maxcount" can be picked;
 * confirming copies them into extra "dir" (resized to extra "pwidth" when above 0) and returns
 * that folder as extra "dir".
 */
public class CameraAlbumActivity extends Activity implements View.OnClickListener {

	ThumbnailLoader thumbnailLoader;
	GridView albumGrid;
	/** Image ids picked, in the order picked. */
	ArrayList selectedImages = new ArrayList();
	int selectedCount = 0;
	int maxCount;
	/** The target folder, as given. */
	String photoDir;
	/** The target folder, ending with '/'. */
	String saveDir;
	/** Width the copies are resized to; 0 copies the files as they are. */
	int compressQuality;
	Handler handler;
	ProgressDialog progressDialog;
	private View backView;
	private View confirmView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_camera_album"));

		photoDir = getIntent().getStringExtra("dir");
		if (photoDir == null) {
			photoDir = AppUtils.getDirectory("tmp");
		}
		saveDir = photoDir.endsWith("/") ? photoDir : photoDir + "/";
		new File(saveDir).mkdirs();
		maxCount = getIntent().getIntExtra("maxcount", 9);
		compressQuality = getIntent().getIntExtra("pwidth", 0);
		handler = new AlbumMessageHandler(this);

		backView = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_camera_back"));
		confirmView = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_camera_confirm"));
		backView.setOnClickListener(this);
		confirmView.setOnClickListener(this);

		albumGrid = (GridView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_gridView"));
		GlobalConfig sg = GlobalConfig.getInstance();
		// The column count CameraAlbumAdapter sizes its square cells for.
		albumGrid.setNumColumns(Math.max((int) (sg.getScreenWidth() / (100.0F * sg.density)), 1));
		albumGrid.setAdapter(new CameraAlbumAdapter(this, this, loadImages()));
	}

	/** The device's pictures, newest first, as maps with "path" and "image_id". */
	ArrayList loadImages() {
		ArrayList items = new ArrayList();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media._ID + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap item = new HashMap();
				item.put("image_id", cursor.getString(0));
				item.put("path", cursor.getString(1));
				items.add(item);
			}
			cursor.close();
		}
		return items;
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v == confirmView) {
			// AlbumCopyThread copies on its own thread and tells the handler (message 2000).
			progressDialog = ProgressDialog.show(this, "",
					ThemeManager.localizeText("exmobi_cameraalbum_wait", this), true, false);
			new AlbumCopyThread(this).start();
		}
	}
}
