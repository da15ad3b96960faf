/*
 * List adapter that shows IconItem entries as IconTextView rows, each with the item's name, icon
 * and tag as text color; every row reports the same enabled flag.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconListAdapter extends BaseAdapter
{
	private List items = new ArrayList();
	private boolean enabled = true;
	private Context context;
	
	public IconListAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void setItems(List items)
	{
		this.items=items;
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	
		IconTextView tv ;

		// A new view gets its item in the constructor, but a recycled one does not, so text, icon
		// and color are set below on every call to match this position.
		if(convertView == null)
		{
			
			tv = new IconTextView(context,(IconItem)items.get(position));
	
		}	
		else
		{
			tv = (IconTextView) convertView;
		}	

		tv.setText(((IconItem)items.get(position)).getName());
		tv.setIcon(((IconItem)items.get(position)).getIcon());
		tv.setTextColor(((IconItem)items.get(position)).getTag());

		return tv;
	}

	public boolean isEnabled(int position) {
		return enabled;
	}
}
