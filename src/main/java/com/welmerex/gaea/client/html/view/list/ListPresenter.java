package com.welmerex.gaea.client.html.view.list;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.ViewElement;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the rows of a list to its one item template: a template view whose name is a key of the
 * row's JSON takes that value, and measuring lays the template out once per row to give each row
 * its height and its top below the header.
 */
public class ListPresenter {
	public ListView2 listView;
	public DivView itemView;
	/** Set while a row is being bound into the template. */
	public boolean updating;
	private Context context;
	private ListItemList items;
	private int contentHeight;

	public ListPresenter(Context context, ListItemList items) {
		this.context = context;
		this.items = items;
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/** Height of all rows, as the last measureItems left it. */
	public int getContentHeight() {
		return contentHeight;
	}

	/**
	 * Binds the row at index into the template. The row must hold JSON; a value that is not text
	 * throws, as JSONObject.getString does.
	 */
	public void bindItem(int index) throws JSONException {
		try {
			ListItemInfo info = items.get(index);
			if (info != null && info.json != null && itemView != null) {
				bindView(itemView, info.json);
			}
		} finally {
			updating = false;
		}
	}

	private void bindView(ViewElement view, JSONObject json) throws JSONException {
		if (view.name != null && view.name.length() > 0 && json.has(view.name)) {
			view.value = json.getString(view.name);
		}
		// A check box in the template reads its checked state from the row it is drawn for.
		if (view instanceof CheckBoxView) {
			((CheckBoxView) view).listData = items;
		}
		if (view instanceof BlockView) {
			ArrayList children = ((BlockView) view).children;
			for (int i = 0; i < children.size(); i++) {
				bindView((ViewElement) children.get(i), json);
			}
		}
	}

	/**
	 * Lays the template out for every row at the list's item width. Rows stack below the top
	 * refresh view and the header when those are shown, so a row's top is where hit testing finds
	 * it.
	 */
	public void measureItems() {
		contentHeight = 0;
		if (listView == null || itemView == null || items == null) {
			return;
		}
		Context ctx = context != null ? context : GaeaMain.appContext;
		int top = 0;
		if (listView.topRefreshView != null && listView.topRefreshEnabled) {
			top += listView.topRefreshView.resolveIntValue(1, ctx);
		}
		if (listView.headerView != null && listView.headerEnabled) {
			top += listView.headerView.resolveIntValue(1, ctx);
		}
		int count = items.size();
		for (int i = 0; i < count; i++) {
			ListItemInfo info = items.get(i);
			if (info.json == null) {
				continue;
			}
			try {
				updating = true;
				bindItem(i);
			} catch (JSONException e) {
				updating = false;
			}
			int seq = info.json.hashCode();
			listView.setChildrenDepth(seq, itemView);
			itemView.onTimer(seq);
			itemView.onLayout(listView.itemWidth, -1, 0, 0, ctx);
			int height = itemView.resolveIntValue(1, ctx);
			info.top = top;
			info.bounds.width = listView.itemWidth;
			info.bounds.height = height;
			top += height;
			contentHeight += height;
		}
	}

	public void destroy() {
		listView = null;
		itemView = null;
		items = null;
		context = null;
	}
}
