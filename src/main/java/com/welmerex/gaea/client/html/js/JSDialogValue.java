package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.DialogView;
import com.welmerex.gaea.client.html.view.ViewElement;

/**
 * The script class of dialog elements (DialogView), registered on the window.
 */
public class JSDialogValue extends JSCtrlValue {

	private static final long serialVersionUID = -2480797780377842543L;

	private DialogView dialog_;

	public JSDialogValue() {
	}

	@Override
	public String getClassName() {
		return "JSDialogValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		dialog_ = (DialogView) view;
	}

	public void jsFunction_showDialog() {
		dialog_.showDialog();
	}

	public void jsFunction_hideDialog() {
		dialog_.hideDialog();
	}

	public void jsFunction_setCaptionVisible(boolean visible) {
		dialog_.setCaptionVisible(visible);
	}

	public void jsFunction_setButtonsVisible(boolean visible) {
		dialog_.setButtonsVisible(visible);
	}

	public String jsGet_caption() {
		return dialog_.getCaption();
	}

	public void jsSet_caption(String caption) {
		dialog_.setCaption(caption);
	}

	public String jsGet_leftText() {
		return dialog_.getLeftText();
	}

	public void jsSet_leftText(String leftText) {
		dialog_.setLeftText(leftText);
	}

	public String jsGet_rightText() {
		return dialog_.getRightText();
	}

	public void jsSet_rightText(String rightText) {
		dialog_.setRightText(rightText);
	}

	public String jsGet_leftUrl() {
		return dialog_.getLeftUrl();
	}

	public void jsSet_leftUrl(String leftUrl) {
		dialog_.setLeftUrl(leftUrl);
	}

	public String jsGet_leftTarget() {
		return dialog_.getLeftTarget();
	}

	public void jsSet_leftTarget(String leftTarget) {
		dialog_.setLeftTarget(leftTarget);
	}

	public String jsGet_rightUrl() {
		return dialog_.getRightUrl();
	}

	public void jsSet_rightUrl(String rightUrl) {
		dialog_.setRightUrl(rightUrl);
	}

	public String jsGet_rightTarget() {
		return dialog_.getRightTarget();
	}

	public void jsSet_rightTarget(String rightTarget) {
		dialog_.setRightTarget(rightTarget);
	}

	public String jsGet_actionUrl() {
		return dialog_.getActionUrl();
	}

	public void jsSet_actionUrl(String actionUrl) {
		dialog_.setActionUrl(actionUrl);
	}
}
