package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.event.ViewState;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.list.ListView2;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;

/**
 * The script class of listview elements (ListView2), registered on the window: its rows are
 * JSON objects drawn through the list's item template.
 */
public class JSListViewValue extends JSCtrlValue {

	private static final long serialVersionUID = 1455240091422458702L;

	private ListView2 list_;

	public JSListViewValue() {
	}

	@Override
	public String getClassName() {
		return "JSListViewValue";
	}

	@Override
	public void setView(ViewElement view) {
		super.setView(view);
		list_ = (ListView2) view;
	}

	public void jsFunction_add(Object row) throws JSONException {
		list_.items.add(toJson(row));
		list_.handleViewState(new ViewState());
	}

	public void jsFunction_insert(Object row, int position) throws JSONException {
		list_.items.insert(toJson(row), position);
		list_.handleViewState(new ViewState());
	}

	public void jsFunction_removeAt(int position) {
		list_.items.removeAt(position);
		list_.handleViewState(new ViewState());
	}

	public void jsFunction_clear() {
		list_.items.clear();
		list_.handleViewState(new ViewState());
	}

	public void jsFunction_setListEnabled(boolean enabled) {
		list_.setListEnabled(enabled);
	}

	public void jsFunction_setHeaderEnabled(boolean enabled) {
		list_.setHeaderEnabled(enabled);
	}

	public void jsFunction_setFooterEnabled(boolean enabled) {
		list_.setFooterEnabled(enabled);
	}

	public void jsFunction_scheduleAutoRelease() {
		list_.scheduleAutoRelease();
	}

	private JSONObject toJson(Object row) throws JSONException {
		Context cx = Context.getCurrentContext();
		return new JSONObject(Context.toString(NativeJSON.stringify(cx, glob_, row, null, null)));
	}
}
