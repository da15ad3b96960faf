package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Camera input: a box with a camera icon that shows a thumbnail of the photo taken. A tap takes
 * a photo with the camera (mode "camera") or picks one from the album (mode "album"); the screen
 * opened hands the photo back through GaeaActivityController, under this view's request code, and
 * its path becomes the value that is submitted.
 */
public class CameraInputView extends DateInputView {

	/** Form element id (attribute 228). */
	public String id;
	/** camera or album. */
	public String mode;
	/** 0 for a photo the camera takes, 1 for one picked from the album. */
	public int sourceType;
	/** Save path as the page gave it, and the same resolved to a file path. */
	public String path;
	public String savePath;
	/** Where photos go when the page gives no path. */
	public String defaultPath;
	/** Width photos are scaled down to, or -1 to keep them as taken. */
	public int pwidth;
	/** Scan quality, 1 or 2. */
	public String quality;
	/** Extension of the photo files. */
	public String fileType;

	/** The photo and its thumbnail, which ViewSizeUpdater writes at previewRect's size. */
	public String sourcePath;
	public String targetPath;
	public Rect2 previewRect;
	public int imageWidth;
	public int imageHeight;
	/** Thumbnail height over width. */
	public float aspectRatio;

	private String fileName;
	private boolean saveToAlbum;

	public CameraInputView(HtmlElement element) {
		super(element);
		previewRect = new Rect2(0, 0, AppUtils.dp(80), AppUtils.dp(80));
		fileType = "jpg";
		defaultPath = "sys:data/tmp/";
		AttributeMap attrs = getAttrs();
		id = attrs.getString(228, "");
		fileName = attrs.getString(357, "");
		pwidth = AppUtils.parseInt(getRawAttribute("pwidth"), -1);
		saveToAlbum = getRawAttribute("savealbum").equalsIgnoreCase("true");
		setMode(attrs.getString(268, "camera"));
		setQuality(attrs.getString(615, "2"));
		setPath(attrs.getString(267, ""));
		// The request code is the view's id; the result of the screen opened comes back under it.
		registerById(getRequestCode(), this);
	}

	/** An attribute the parser kept by name only, or "". */
	private String getRawAttribute(String key) {
		if (elementSource != null && elementSource.rawAttributes != null) {
			Object v = elementSource.rawAttributes.get(key);
			if (v != null) {
				return v.toString();
			}
		}
		return "";
	}

	/**
	 * A file name for a photo of the given source: "camera" or "album", the time taken and the
	 * extension, e.g. "camera20240131080509.jpg".
	 */
	public static String buildFileName(String fileType, int sourceType) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return (sourceType == 0 ? "camera" : "album") + time + "." + fileType;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public boolean isSaveToAlbum() {
		return saveToAlbum || GlobalConfig.getSetting().saveImageToAlbum;
	}

	/** "album" picks photos from the album; any other mode takes them with the camera. */
	public void setMode(String newMode) {
		if ("album".equalsIgnoreCase(newMode)) {
			mode = "album";
			sourceType = 1;
		} else {
			mode = "camera";
			sourceType = 0;
		}
		getAttrs().put(Integer.valueOf(268), mode);
	}

	/** Values other than 1 or 2 become 2. */
	public void setQuality(String newQuality) {
		if ("1".equals(newQuality) || "2".equals(newQuality)) {
			quality = newQuality;
		} else {
			quality = "2";
		}
		getAttrs().put(Integer.valueOf(615), quality);
	}

	/**
	 * The folder, or with a dot the full file name, photos are saved to; an empty path gives the
	 * default folder.
	 */
	public void setPath(String newPath) {
		if (newPath == null || newPath.trim().length() == 0) {
			path = "";
			savePath = AppUtils.toRealPath(defaultPath);
		} else {
			path = newPath.trim();
			savePath = AppUtils.toRealPath(resolveUrl(path));
			getAttrs().put(Integer.valueOf(267), path);
		}
	}

	public String getFilename() {
		return fileName;
	}

	public void setFilename(String newName) {
		fileName = newName == null ? "" : newName;
		getAttrs().put(Integer.valueOf(357), fileName);
	}

	/**
	 * Takes the photo's path as the value and has ViewSizeUpdater write its thumbnail on another
	 * thread; the page redraws when it is done.
	 */
	public void setValue(String photoPath) {
		value = photoPath == null ? "" : photoPath;
		getAttrs().put(Integer.valueOf(201), value);
		imageWidth = 0;
		imageHeight = 0;
		if (value.length() > 0 && new File(value).exists()) {
			sourcePath = value;
			targetPath = AppUtils.toRealPath("sys:data/tmp/") + "thumb_" + new File(value).getName();
			new Thread(new ViewSizeUpdater(this)).start();
		} else {
			sourcePath = null;
			targetPath = null;
		}
		notifyPageChange();
	}

	/** The file the camera writes the next photo to. */
	private File newPhotoFile() {
		String target;
		if (new File(savePath).getName().contains(".")) {
			target = savePath;
		} else {
			String name = fileName != null && fileName.length() > 0 ? fileName : buildFileName(fileType, sourceType);
			target = (savePath + "/" + name).replace("//", "/");
		}
		File file = new File(target);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	/**
	 * Opens the camera (the client's own or the system's, as the settings say), or the album in album
	 * mode, for a result under this view's request code.
	 */
	@Override
	public void openPicker() {
		Context context = GaeaMain.getAppContext();
		AppUtils.handler.post(new ContextNotifyTask(this, context));
		Intent intent;
		if (sourceType == 0) {
			Uri uri = Uri.fromFile(newPhotoFile());
			GlobalConfig.uri = uri;
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// the client's own camera when the settings ask for it (<usecustomcamera>), else the system's
			if (GlobalConfig.getSetting().useCustomCamera) {
				intent.setClass(context, CustCameraActivity.class);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		try {
			((Activity) context).startActivityForResult(intent, getRequestCode());
		} catch (Exception e) {
			GlobalConfig.uri = null;
		}
	}

	@Override
	public void onLayout(int width, int height, int styleWidth, int styleHeight, Context context) {
		leftOffset = AppUtils.getScreenWidth();
		fixedHeight = previewRect.height + elementBox.left + elementBox.right;
	}

	@Override
	public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
		menuOffset.copyFrom(rect);
		boolean dimmed = !scrolling && (disabled || hidden);
		painter.drawFrame(rect, styleSheet.getBorderColor(ThemeManager.colorPaleGray, false),
				dimmed ? ThemeManager.colorLightGray : styleSheet.getBackgroundColor(ThemeManager.colorWhite, true),
				AppUtils.dp(4), AppUtils.dp(1), false, -1.0);
		Rect2 preview = new Rect2(rect.x + elementBox.bottom, rect.y + elementBox.left, previewRect.width,
				previewRect.height);
		// The thumbnail shows once ViewSizeUpdater has written it.
		if (targetPath != null && imageWidth > 0) {
			Drawable thumb = SystemImageCache.getInstance().getCustomImage2(targetPath, HtmlPage.getGlobalCounter());
			if (thumb != null) {
				painter.drawDrawable(thumb, painter.getCanvas(), preview, 1, this);
			}
		}
		int iconSize = AppUtils.dp(32);
		iconRect.setBounds(rect.getRight() - elementBox.top - iconSize, rect.y + (rect.height - iconSize) / 2, iconSize,
				iconSize);
		Drawable icon = SystemImageCache.getInstance().getSystemImage(SystemImage.SYSTEM_CAMERA_ICON,
				HtmlPage.getGlobalCounter());
		if (icon != null) {
			painter.drawDrawable(icon, painter.getCanvas(), iconRect, this);
		}
	}

	/** A photo taken is submitted as a file to upload, under the name. */
	@Override
	public boolean acceptHeaders(HeaderMap headers) {
		AttributeMap attrs = getAttrs();
		if (attrs.getBoolean(222, false)) {
			return true;
		}
		String key = attrs.getString(200, "");
		if (key.trim().length() > 0 && value.length() > 0) {
			headers.put(key, "tempfilepath:" + value);
		}
		return true;
	}

	@Override
	public void onReset() {
		setValue(initialValue);
	}

	@Override
	public String getTagName() {
		return "camera";
	}
}
