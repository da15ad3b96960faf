/*
 * A list adapter that fills each row from a map per position: the value under keys[i] goes into
 * the child view with id toIds[i]. Each row is inflated once and its children are cached in the
 * row's tag, so recycled rows skip findViewById.
 */
package com.welmerex.gaea.client.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for binding map data
 */
class MapViewBinderAdapter extends SimpleAdapter {
	private int[] toIds;
	private List data;
	private String[] keys;
	private int layoutRes;
	private ViewBinder viewBinder;
	private LayoutInflater inflater;

	public MapViewBinderAdapter(Context context, List data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
		this.layoutRes = resource;
		this.keys = from;
		this.toIds = to;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Standard implementation of
	 * {@link android.widget.Adapter#getView(int,View,ViewGroup) Adapter.getView()} used to back the list
	 */
	private View bindView(int position, View convertView, ViewGroup parent,
			int resource) {
		View v;
		if (convertView == null) {
			v = inflater.inflate(resource, parent, false);
			final int[] to = toIds;
			final int count = to.length;
			final View[] holder = new View[count];

			for (int i = 0; i < count; i++) {
				holder[i] = v.findViewById(to[i]);
			}
			// The tag holds the children in the same order as toIds, and bindValues relies on that
			// order. convertView must therefore come from this adapter.
			v.setTag(holder);
		} else {
			v = convertView;
		}
		bindValues(position, v);
		return v;
	}

	/**
	 * Save values from content to view according to bindings
	 */
	private void bindValues(int position, View view) {
		final Map dataSet = (Map)data.get(position);
		// A null row map leaves a recycled view showing its previous values.
		if (dataSet == null) {
			return;
		}
		final ViewBinder binder = viewBinder;
		final View[] holder = (View[])view.getTag();
		final String[] from = keys;
		final int[] to = toIds;
		final int count = to.length;
		for (int i = 0; i < count; i++) {
			final View v = holder[i];
			if (v != null) {
				final Object data = dataSet.get(from[i]);
				// Null values become empty text, so the text of a reused row is cleared.
				String text = data == null ? "" : data.toString();
				if (text == null) {
					text = "";
				}
				boolean bound = false;
				// When the viewBinder field is set and returns true, the default binding for that
				// view is skipped.
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);
				}
				if (bound) {
					// do nothing
				} else {
					// set value
					if (v instanceof TextView) {
						setViewText((TextView)v, text);
					} else if (v instanceof ImageView) {
						// An ImageView needs a Drawable value; any other type fails the cast.
						setImage((ImageView)v, (Drawable)data);
					} else {
						// Any other view type bound to an id throws, for example a ProgressBar.
						throw new IllegalStateException(
								v.getClass().getName()
										+ " is not a view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	/**
	 * Set ImageView's source to drawable
	 * 
	 * @param v
	 *            ImageView
	 * @param drawable
	 *            drawable object
	 */
	public void setImage(ImageView v, Drawable drawable) {
		v.setImageDrawable(drawable);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, layoutRes);
	}

}
