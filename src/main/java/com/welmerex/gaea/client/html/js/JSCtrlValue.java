package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;

import org.mozilla.javascript.ScriptableObject;

/**
 * Base of the script wrappers of page controls: holds the window, the page and the wrapped view,
 * and gives every control the members the first element classes share (JSButtonValue's).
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
	 * Sets the style text and styles the view again as reloadWithValue does for a new class: the
	 * old rules cleared, the view bound again, read afresh at its next draw and laid out.
	 */
	public void jsSet_style(String style) {
		view_.getAttrs().put(Integer.valueOf(238), style);
		view_.attrs.clear();
		view_.styleSheet.attrs.clear();
		view_.bindParentView(view_.parentView, GaeaMain.getAppContext());
		view_.setFocusable(false);
		ViewState state = new ViewState();
		state.visible = true;
		state.focused = true;
		view_.handleViewState(state);
	}

	public String jsGet_id() {
		return view_.groupKey;
	}

	public String jsGet_name() {
		return view_.getName();
	}

	public String jsGet_value() {
		return view_.getValue();
	}

	public void jsSet_value(String value) {
		view_.setValue(value);
	}

	public String jsGet_className() {
		return view_.getTitle();
	}

	public void jsSet_className(String classValue) {
		view_.reloadWithValue(classValue);
	}

	public boolean jsGet_disabled() {
		return view_.isDisabled();
	}

	public void jsSet_disabled(boolean disable) {
		view_.setDisabled(disable);
	}

	public String jsGet_objName() {
		return view_.getTagName();
	}

	public void jsFunction_focus() {
		view_.setTouchable(true);
	}

	public void jsFunction_blur() {
		view_.setTouchable(false);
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
