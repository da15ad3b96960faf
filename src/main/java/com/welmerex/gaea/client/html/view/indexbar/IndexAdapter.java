/*
 * Binds a list of IndexItem rows to an Android list and styles each row from the IndexBarComponent
 * reached through the SortlistviewRelayout passed in. getView reuses row views through
 * ItemViewHolder tags and applies the divider, colors, sizes and image. It shows a group header
 * only on the first row of each group and attaches touch and click listeners to the row.
 * positionOf lets the side bar jump to a group, and updateItems swaps the list and refreshes.
 * Images not yet in memory are requested through loadItemImage with relayout.config as receiver;
 * IndexBarComponent.onData later stores matching drawables on the items and refreshes this
 * adapter.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.ConnectManager3;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.WindowMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.view.ListenerRegistry;

import java.util.List;

/**
 * Row source for the ListView inside SortlistviewRelayout; every access casts entries to
 * IndexItem, so the list must hold only IndexItem objects.
 */
public class IndexAdapter extends BaseAdapter {
	/**
	 * Raw list shared by reference with the caller; getCount dereferences it, so it must be
	 * non-null once the adapter is in use.
	 */
	private List items = null;
	 private Context context;
	 Color tint = null;
	 /**
	  * Its config field is the IndexBarComponent whose public fields supply every style value read
	  * in getView.
	  */
	 SortlistviewRelayout relayout;
	 /**
	  * When non-null and matching the six-character pattern checked in getView, it is painted
	  * behind group headers with an f7 alpha prefix.
	  */
	 private String highlightColor;
	
	public IndexAdapter(Context context, List items,SortlistviewRelayout relayout) {
		this.context = context;
		this.items = items;
		this.relayout = relayout;
	}

	/**
	 * Linear scan that returns the first index whose group key equals sectionKey, or -1 if none
	 * does. With keys A, A, B, positionOf("B") returns 2. Because getGroupKey maps an empty key to
	 * "#", passing "#" finds rows without a key.
	 */
	public int positionOf(String sectionKey) {
	        
	        for (int i = 0; i < this.getCount(); i++) {
	            String key = ((IndexItem) items.get(i)).getGroupKey();
	            if (sectionKey.equals(key))
	                return i;
	            else
	                continue;
	        }
	        
	        return -1;
    }
	
	/**
	 * Keeps the passed list itself, not a copy; notifyDataSetChanged makes the ListView call
	 * getView again for the new rows.
	 */
	public void updateItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable across updateItems.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row; it runs for every visible row on each scroll or refresh, so all styling is
	 * reapplied to recycled views.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ItemViewHolder holder = null;
		final IndexItem item = (IndexItem)items.get(position);

		// Inflate and look up the four child views only when no recycled row is offered; the
		// holder saved as the tag spares recycled rows the findViewById calls.
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					AppUtils.getResourceId(context, "R.layout.exmobi_addressbooke_item_two"), null);
			holder.titleView = (TextView) convertView
					.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_addressbooke_title"));
			holder.catalogView = (TextView) convertView
					.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_addressbooke_catalog"));
			holder.phoneView = (TextView) convertView
					.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_addressbooke_phone"));
			holder.imageView = (ImageView) convertView
					.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_indexbar_image"));
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// The divider is looked up on every call rather than kept in the holder.
		LinearLayout listview_line = (LinearLayout) convertView.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_indexbar_line"));
		// defaultFontSize serves here as the divider height in pixels, and zero or less hides the
		// divider. A value of 1 is raised to 2 in the shared config itself, so every later row and
		// call sees 2.
		if(relayout.config.defaultFontSize>0){
			if(relayout.config.defaultFontSize == 1)
				relayout.config.defaultFontSize = 2;
			// scrollPosition holds the divider color.
			listview_line.setBackgroundColor(relayout.config.scrollPosition);
			ViewGroup.LayoutParams param = listview_line.getLayoutParams();
			// Params are created at full width only when the divider has none; the height is then
			// set in both cases.
			if(param==null){
				param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,relayout.config.defaultFontSize);
			}
			param.height = relayout.config.defaultFontSize;
			listview_line.setLayoutParams(param);
		} else{
			listview_line.setVisibility(View.GONE);
		}
		
		LinearLayout listItem = (LinearLayout) convertView
				.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_indexbar_listitem"));
		// textColor is the row background; ItemTouchListener switches it to pressedColor on press
		// and back to textColor on release or cancel.
		listItem.setBackgroundColor(relayout.config.textColor);
		// New listeners are made on each bind because a recycled row must act on the item it now
		// shows, not on the one it was inflated for.
		listItem.setOnTouchListener(new ItemTouchListener(this,listItem));
		listItem.setOnClickListener(new ItemClickListener(this,item));
		
		holder.titleView.setTextColor(relayout.config.titleColor);
		// Text sizes are applied as raw pixels, so the config values must already be scaled.
		holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, relayout.config.titleSize);
		holder.phoneView.setTextColor(relayout.config.phoneColor);
		holder.phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, relayout.config.phoneSize);
		holder.catalogView.setTextColor(relayout.config.catalogColor);
		holder.catalogView.setTextSize(TypedValue.COMPLEX_UNIT_PX, relayout.config.catalogTextSize);
		holder.catalogView.setBackgroundColor(relayout.config.catalogBackgroundColor);
		
		// The image size is reset on every bind, but the 5dp side margins are set only when the
		// params are created here.
		ViewGroup.LayoutParams param = holder.imageView.getLayoutParams();
		if(param == null){
			param = new LinearLayout.LayoutParams(relayout.config.imageWidth, relayout.config.imageHeight);
			((LinearLayout.LayoutParams)param).leftMargin = AppUtils.dp(5);
			((LinearLayout.LayoutParams)param).rightMargin = AppUtils.dp(5);
		}
		param.width = relayout.config.imageWidth;
		param.height = relayout.config.imageHeight;
		holder.imageView.setLayoutParams(param);
		
		// When images are shown, the default image is set first, so a recycled row never keeps the
		// previous item's picture while a load is pending.
		if(!relayout.config.showImage){
			holder.imageView.setVisibility(View.GONE);
		} else {
			if (item.imageUrl == null || item.imageUrl.length() == 0) {
				holder.imageView.setImageDrawable(relayout.config.defaultImage);
			} else {
				holder.imageView.setImageDrawable(relayout.config
						.defaultImage);
				// Local images are loaded synchronously the first time and kept in item.image for
				// later binds.
				if (ViewElement.isLocalUrl(item.imageUrl)) {
					if (item.image == null)
						item.image = FileUtil.loadDrawable(
										item.imageUrl,
										GaeaMain.appContext);
					Drawable img = item.image;
					holder.imageView.setImageDrawable(img);
				} else if (item.image != null) {
					holder.imageView.setImageDrawable(item.image);
				} else {
					loadItemImage(item,holder.imageView);
				}
			}
            
        }
		
		// the catalog header is shown only on the first item of its group
		String catalog = ((IndexItem) items.get(position)).getGroupKey();
		// The first index of the group, found by a scan of all items for each row.
		int groupStart = -1;
		for(int i=0;i<this.getCount();i++){
			if(catalog.equals(((IndexItem)items.get(i)).getGroupKey())) {
				groupStart = i;
				break;
			}
		}
		
		if(!relayout.config.showCatalog)
			holder.catalogView.setVisibility(View.GONE);
		else{
			// With group keys A, A, B, groupStart is 0 for rows 0 and 1 and 2 for row 2, so only
			// rows 0 and 2 show a header.
			if(position == groupStart){
				holder.catalogView.setVisibility(View.VISIBLE);
				
				// Color.parseColor reads "#f7" plus the six characters as #AARRGGBB, so f7 is the
				// alpha; this overrides the catalog background set above.
				if(highlightColor != null && highlightColor.matches("([0-f]|[0-F]){6}")){
					int color = Color.parseColor("#f7"+highlightColor);
					holder.catalogView.setBackgroundColor(color);
				}
				holder.catalogView.setText(item.getCatalogText());
			}
			else
				holder.catalogView.setVisibility(View.GONE);
		}
		
		
		holder.titleView.setText(item.getTitle());
		// An empty phone hides the second line, so the title stands alone.
		if(item.getPhone().length()>0){
			holder.phoneView.setVisibility(View.VISIBLE);
			holder.phoneView.setText(item.getPhone());
		}else{
			holder.phoneView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * imageRequested is set before any work, so each item triggers at most one load even if the
	 * cache read fails or the request never answers.
	 */
	private void loadItemImage(final IndexItem item,final ImageView imageView) {
		if(!item.imageRequested) {
			item.imageRequested = true;
			String imageUrl = item.imageUrl;
			// The cache is read only when cacheImages is on and a file exists at imageCacheRoot
			// plus the md5 of the URL's file name, which is the same name onData writes.
			if(FileUtil.isCached(imageUrl, BaseEvent.imageCacheRoot) &&  relayout.config.cacheImages) {
				String fullFileName = FileUtil.getFileName(imageUrl);
				String fileName = AppUtils.md5(fullFileName);
				String imageCacheFileName = BaseEvent.imageCacheRoot + fileName;
				try {
					Drawable d = FileUtil.loadDrawable( imageCacheFileName,GaeaMain.appContext);
					item.image = d; 
					imageView.setImageDrawable(item.image);
				}catch(OutOfMemoryError err) {
					item.image = relayout.config.defaultImage;
					System.gc();
				}
			}else {
				// For a "directurl:" URL, substring(10) drops the 10-character prefix, so
				// "directurl:X" is fetched as X through ConnectManager3, with config registered
				// first.
				if(imageUrl.startsWith("directurl:")) {
					ListenerRegistry.getInstance().register(relayout.config);
					String url = imageUrl.substring(10);
					ConnectManager3.instance.sendGetRequest(url,relayout.config, imageUrl,relayout.config.getDocument());
				}else {
					// Other URLs go out as a WindowMessage carrying the URL, the app id and, when
					// present, the push identifier, channel id and charset; cookie also carries
					// the URL.
					HtmlPage htmlDoc = relayout.config.getDocument();
					WindowMessage httpRequest = new WindowMessage(htmlDoc.appId,6);
					httpRequest.modal = false;
					httpRequest.closed = true;
					httpRequest.visible = false;
					httpRequest.htmlDoc = htmlDoc;
					httpRequest.label = htmlDoc.sessionId;
					httpRequest.viewHolder = relayout.config;
					httpRequest.flag = true;
					httpRequest.style = 0;
					
					httpRequest.size.put("url", imageUrl);
					httpRequest.size.put("appid", htmlDoc.appId);
					httpRequest.cookie = imageUrl;
					if (httpRequest.htmlDoc != null
							&& htmlDoc.pushIdentifier.length() > 0) {
						httpRequest.size.put("pushidentifier",
								htmlDoc.pushIdentifier);
					}
					if (httpRequest.htmlDoc != null
							&& htmlDoc.channelId.length() > 0) {
						httpRequest.size.put("channelid",
								htmlDoc.channelId);
					}
					if(htmlDoc.charset.length() > 0)
						httpRequest.size.put("charset", htmlDoc.charset);
					ListenerRegistry.getInstance().register(relayout.config);
					// The request is queued on AppUtils.handler as a LoadImageTask instead of
					// being dispatched inside getView.
					AppUtils.handler.post(new LoadImageTask(this,httpRequest));
				}
			}
		}
	}
}
