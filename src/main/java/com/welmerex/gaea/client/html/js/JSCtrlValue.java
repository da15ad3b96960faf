package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;

import org.mozilla.javascript.ScriptableObject;

/**
 * Base of the script wrappers of page controls: holds the window, the page and the wrapped view.
 */
public class JSCtrlValue extends ScriptableObject {

	private static final long serialVersionUID = -2911563015786360113L;

	protected JSWindowValue glob_;
	protected HtmlPage window_;
	protected ViewElement view_;

	public JSCtrlValue() {
	}

	@Override
	public String getClassName() {
		return "JSCtrlValue";
	}

	/**
	 * Binds the wrapper to a view; the page becomes the view's page.
	 */
	public void setView(ViewElement view) {
		view_ = view;
		if (view != null) {
			window_ = view.getDocument();
		}
	}

	/**
	 * Binds the wrapper to a page, for wrappers that stand for no single view.
	 */
	public void setValue(HtmlPage page) {
		window_ = page;
	}

	/**
	 * The page of the wrapper, else the page of its window.
	 */
	public HtmlPage getWindow() {
		if (window_ == null && glob_ != null) {
			return glob_.getPageWindow();
		}
		return window_;
	}

	/**
	 * The style text (attribute 238) of the wrapped view, or "" without a view.
	 */
	public Object jsGet_style() {
		if (view_ == null) {
			return "";
		}
		return view_.getAttrs().getString(238, "");
	}

	/**
	 * Drops the view, page and window, so a released wrapper holds no page alive.
	 */
	public void release() {
		view_ = null;
		window_ = null;
		glob_ = null;
	}
}
