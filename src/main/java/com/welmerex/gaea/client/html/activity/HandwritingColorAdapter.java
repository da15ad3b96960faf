/*
 * Supplies ten fixed color swatches for the handwriting screen, each cell a 32 dp square holding a
 * rounded swatch and a check mark. Only the position equal to selectedIndex shows the check, so
 * after setSelectedIndex the grid must be redrawn for the mark to move.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.view.RoundCornerImageView;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * 这里控制手写颜色选择的行高与列宽
 *
 */
class HandwritingColorAdapter extends BaseAdapter {
	
	final HandwritingActivity activity;
	
	private LayoutInflater inflater;
	/**
	 * Starts at 9, the last entry of colors, so the final swatch is checked before any choice is
	 * made.
	 */
	int selectedIndex=9;
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	public HandwritingColorAdapter(HandwritingActivity activity, Context context) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * getCount and getView index this public array directly, so its length sets the number of
	 * swatches.
	 */
	public Integer[] colors = {
		android.graphics.Color.rgb(255, 17, 119),
		android.graphics.Color.rgb(254, 0, 0),
		android.graphics.Color.rgb(255, 151, 0),
		android.graphics.Color.rgb(255, 255, 1),
		android.graphics.Color.rgb(35, 221, 34),
		android.graphics.Color.rgb(16, 221, 204),
		android.graphics.Color.rgb(101, 169, 254),//蓝色
		android.graphics.Color.rgb(103, 102, 204),
		android.graphics.Color.rgb(136, 136, 136),//灰色 
		android.graphics.Color.rgb(0, 0, 0) //黑色
	};

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated, with no parent; recycled rows are reused as they
		// are.
		if (convertView == null) {
			convertView = inflater.inflate(
					AppUtils.getResourceId(this.activity, "R.layout.exmobi_hand_color_item"),
					null);
		}

		// The layout params are reset on every call, fixing each cell at 32 by 32 dp whatever the
		// inflated layout says.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AppUtils.dp(32),
						AppUtils.dp(32)));
		
		RoundCornerImageView imageCornerView = (RoundCornerImageView) convertView
				.findViewById(AppUtils.getResourceId(this.activity, "R.id.exmobi_hand_ImageView"));
		ImageView imgView = (ImageView) convertView
				.findViewById(AppUtils.getResourceId(this.activity, "R.id.exmobi_hand_CheckBox"));
		
		imageCornerView.setColor(colors[position]);
		
		// Visibility is set in both branches because a recycled view may still show the check from
		// another position.
		if(position == getSelectedIndex()) {
			imgView.setVisibility(View.VISIBLE);
			
		} else {
			imgView.setVisibility(View.GONE);
		}
		
		imgView.setImageResource(AppUtils.getResourceId(this.activity,
				"R.drawable.exmobi_photo_album_selected"));
		
		return convertView;
	}
}
