package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.dom.HtmlElement;

import decode.CaptureActivity;

/**
 * Recognition input (type hwscandecode): a box with the text recognised and a recognition icon.
 * A tap opens the scanner screen under this view's id, and GaeaActivityController hands the text
 * it recognised back through setText.
 */
public class RichTextView extends DateInputView {

	public RichTextView(HtmlElement element) {
		super(element);
		// The scanner's result comes back under this id.
		registerById(requestCode, this);
	}

	/** Takes the text recognised. */
	public void setText(String text) {
		value = text == null ? "" : text;
		getAttrs().put(Integer.valueOf(201), value);
		notifyPageChange();
	}

	/** Opens the scanner screen. */
	@Override
	public void openPicker() {
		try {
			Intent intent = new Intent(GaeaMain.appContext, CaptureActivity.class);
			intent.putExtra("ScannerctrlId", requestCode);
			intent.putExtra("mode", "hwscandecode");
			((Activity) GaeaMain.getAppContext()).startActivityForResult(intent, requestCode);
		} catch (Exception e) {
		}
	}

	@Override
	protected SystemImage getIcon() {
		return SystemImage.SYSTEM_ICON_HSWSCANDECODE;
	}

	@Override
	public void onText(String text) {
		setText(text);
	}

	@Override
	public String getTagName() {
		return "hwscandecode";
	}
}
