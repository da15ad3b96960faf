package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.BitmapUtils;

import java.util.ArrayList;

/**
 * Photo viewer. Shows the photos of extra "bundle" ("photoList", Photo items; "index", the first
 * shown) in a gallery, each fitted to the screen. A mark selects the current photo (the primary
 * action), the bottom bar zooms in or shows the original size, and the back button (the
 * secondary action) returns the list, with its marks, in the same extra. The bars hide after six
 * seconds without a touch. A broadcast with this class's name as action replaces the list.
 */
public class PhotoActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/** One photo of the viewer. */
	public static class Photo implements Parcelable {

		public static final Parcelable.Creator CREATOR = new PhotoCreator();

		public String path;
		public String thumbnailPath;
		public String name;
		public String date;
		public int index;
		public boolean selected;
		/** True when path is a file on this device. */
		public boolean local;

		@Override
		public int describeContents() {
			return 0;
		}

		/** The order PhotoCreator reads back. */
		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeStringArray(new String[] { path, thumbnailPath, name, date });
			parcel.writeInt(index);
			parcel.writeBooleanArray(new boolean[] { selected, local });
		}
	}

	public static final String ACTION = "com.welmerex.gaea.client.html.activity.PhotoActivity";

	ArrayList photoList;
	ArrayList imageViews = new ArrayList();
	Gallery gallery;
	BaseAdapter galleryAdapter;
	int currentIndex = 0;
	/** True while the shown photo is scaled from its fitted size rather than its own size. */
	boolean autoFit = true;
	/** Zoom of the shown photo, 1 for its base size. */
	float zoom = 1.0f;
	/** While true TimerThread counts idle seconds. */
	volatile boolean countingDown = true;
	volatile int idleSeconds = 0;
	private TextView titleView;
	private ImageView selectView;
	private View headBar;
	private View bottomBar;
	private PhotoListReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle data = getIntent().getBundleExtra("bundle");
		photoList = (data != null) ? data.getParcelableArrayList("photoList") : null;
		if (photoList == null) {
			photoList = new ArrayList();
		}
		currentIndex = (data != null) ? data.getInt("index", 0) : 0;
		setContentView(buildView());
		setGallery(this, true);
		if (currentIndex >= 0 && currentIndex < photoList.size()) {
			gallery.setSelection(currentIndex);
		}
		refreshView();

		receiver = new PhotoListReceiver(this);
		registerReceiver(receiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
		TimerThread timer = new TimerThread(this, new ResumeHandler(this));
		timer.setDaemon(true);
		timer.start();
	}

	/** The gallery under a head bar (back, title, select mark) and a bottom bar (zoom in, original size). */
	private View buildView() {
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		gallery = new Gallery(this);
		gallery.setSpacing(AppUtils.dp(8));
		gallery.setOnItemSelectedListener(this);
		root.addView(gallery, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout head = new LinearLayout(this);
		head.setGravity(Gravity.CENTER_VERTICAL);
		head.setBackgroundResource(AppUtils.getResourceId(this, "R.drawable.exmobi_photo_head_bg"));
		Button back = new Button(this);
		back.setText(ThemeManager.localizeText("exmobi_button_back", this));
		back.setOnClickListener(new SecondaryActionClickListener(this));
		head.addView(back);
		titleView = new TextView(this);
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		head.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		selectView = new ImageView(this);
		selectView.setOnClickListener(new PrimaryActionClickListener(this));
		head.addView(selectView, new LinearLayout.LayoutParams(AppUtils.dp(48), AppUtils.dp(48)));
		headBar = head;
		root.addView(head, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		LinearLayout bottom = new LinearLayout(this);
		bottom.setGravity(Gravity.CENTER);
		bottom.setBackgroundResource(AppUtils.getResourceId(this, "R.drawable.exmobi_photo_bottom_bg"));
		ImageView zoomIn = new ImageView(this);
		zoomIn.setImageResource(AppUtils.getResourceId(this, "R.drawable.exmobi_preview_large"));
		zoomIn.setOnClickListener(new MatrixClickListener(this));
		bottom.addView(zoomIn, new LinearLayout.LayoutParams(AppUtils.dp(48), AppUtils.dp(48)));
		ImageView original = new ImageView(this);
		original.setImageResource(AppUtils.getResourceId(this, "R.drawable.exmobi_preview_original"));
		original.setOnClickListener(new ResetScaleClickListener(this));
		bottom.addView(original, new LinearLayout.LayoutParams(AppUtils.dp(48), AppUtils.dp(48)));
		bottomBar = bottom;
		root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	/**
	 * Makes one image view for each photo and, the first time, the gallery's adapter. With
	 * rebuild false, views already made are kept.
	 */
	void setGallery(Context ctx, boolean rebuild) {
		if (rebuild || imageViews.size() != photoList.size()) {
			imageViews = new ArrayList();
			for (int i = 0; i < photoList.size(); i++) {
				ImageView view = new ImageView(ctx);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageViews.add(view);
			}
		}
		if (galleryAdapter == null) {
			galleryAdapter = new PhotoGalleryAdapter();
			gallery.setAdapter(galleryAdapter);
		}
	}

	/**
	 * The photo's own file when it is on this device, else its thumbnail; the placeholder when
	 * neither decodes.
	 */
	private void loadImage(int position) {
		ImageView view = (ImageView) imageViews.get(position);
		if (view.getDrawable() != null) {
			return;
		}
		Photo photo = (Photo) photoList.get(position);
		GlobalConfig gc = GlobalConfig.getInstance();
		int width = Math.max(gc.getScreenWidth(), 1);
		int height = Math.max(gc.getScreenHeight(), 1);
		android.graphics.Bitmap bitmap = photo.local ? BitmapUtils.decodeFile(photo.path, width, height) : null;
		if (bitmap == null) {
			bitmap = BitmapUtils.decodeFile(photo.thumbnailPath, width, height);
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(AppUtils.getResourceId(this, "R.drawable.exmobi_photo_big_nopicture"));
		}
	}

	/** Title and select mark of the current photo; every photo goes back to its fitted size. */
	void refreshView() {
		autoFit = true;
		zoom = 1.0f;
		for (int i = 0; i < imageViews.size(); i++) {
			((ImageView) imageViews.get(i)).setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		if (currentIndex < 0 || currentIndex >= photoList.size()) {
			titleView.setText("");
			selectView.setVisibility(View.INVISIBLE);
			return;
		}
		Photo photo = (Photo) photoList.get(currentIndex);
		titleView.setText((photo.name != null ? photo.name + "  " : "") + (currentIndex + 1) + "/" + photoList.size());
		selectView.setVisibility(View.VISIBLE);
		selectView.setImageResource(AppUtils.getResourceId(this, photo.selected
				? "R.drawable.exmobi_photo_preview_selected" : "R.drawable.exmobi_photo_preview_noselect"));
	}

	/** Zooms the current photo in by a quarter. */
	void applyMatrixScale() {
		zoom = zoom * 1.25f;
		applyMatrix();
	}

	/** Back to zoom 1: the fitted size with autoFit, else the photo's own size. */
	void resetScale() {
		zoom = 1.0f;
		applyMatrix();
	}

	/** Scales the current photo by zoom from its base size, centred. */
	private void applyMatrix() {
		if (currentIndex < 0 || currentIndex >= imageViews.size()) {
			return;
		}
		ImageView view = (ImageView) imageViews.get(currentIndex);
		Drawable drawable = view.getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		float base = autoFit ? Math.min(view.getWidth() / dw, view.getHeight() / dh) : 1.0f;
		float scale = base * zoom;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((view.getWidth() - dw * scale) / 2, (view.getHeight() - dh * scale) / 2);
		view.setImageMatrix(matrix);
		view.invalidate();
	}

	/** Selects or unselects the current photo. */
	void onPrimaryAction() {
		if (currentIndex >= 0 && currentIndex < photoList.size()) {
			Photo photo = (Photo) photoList.get(currentIndex);
			photo.selected = !photo.selected;
			refreshView();
		}
	}

	/** Returns the list with its marks (extra "bundle", "photoList") and closes. */
	void onSecondaryAction() {
		Bundle data = new Bundle();
		data.putParcelableArrayList("photoList", photoList);
		data.putInt("index", currentIndex);
		Intent result = new Intent();
		result.putExtra("bundle", data);
		setResult(RESULT_OK, result);
		finish();
	}

	/** Six seconds without a touch: the bars hide until the next touch. */
	void onIdleTimeout() {
		headBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
	}

	/** Any touch shows the bars and starts the idle count again. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		idleSeconds = 0;
		countingDown = true;
		headBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		currentIndex = position;
		refreshView();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public void onBackPressed() {
		onSecondaryAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** Hands the gallery the image views of setGallery, decoding each when first shown. */
	class PhotoGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			loadImage(position);
			return (View) imageViews.get(position);
		}
	}
}
