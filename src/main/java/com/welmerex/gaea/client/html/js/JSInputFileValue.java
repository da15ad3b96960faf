package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.html.activity.SelectDirActivity;
import com.welmerex.gaea.client.html.view.FileInputElement;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of file inputs (FileInputElement), registered on the window.
 */
public class JSInputFileValue extends JSCtrlValue {

	private static final long serialVersionUID = -540266494160624458L;

	private FileInputElement file_;

	public JSInputFileValue() {
	}

	@Override
	public String getClassName() {
		return "JSInputFileValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		file_ = (FileInputElement) view;
	}

	public String jsFunction_getRootDir() {
		return file_.getRootDir();
	}

	/**
	 * Opens the folder picker at the input's root folder; the folder picked comes back as extra
	 * "dir" and becomes the one the input's file browser lists (setDirectory).
	 */
	public void jsFunction_selectDir() {
		Activity host = (Activity) file_.getDocument().hostContext;
		host.startActivityForResult(new Intent(host, SelectDirActivity.class).putExtra("root", file_.getRootDir()),
				file_.requestCode);
	}
}
