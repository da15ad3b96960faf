/*
 * Click handler for one row. It copies the row's source id and extra onto the component, builds an
 * HtmlAction from the row's page URL and target, and opens it on the component's page.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.image.AppUtils;

final class ItemClickListener implements View.OnClickListener{
	final IndexAdapter adapter;
	final IndexItem item;
	ItemClickListener(IndexAdapter adapter,IndexItem item){
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		adapter.relayout.config.urlType=item.sourceId;
		// Attributes 287 and 357 are the ones attachToParent read into sourceId and extra, so
		// after a click the component carries the clicked row's values.
		adapter.relayout.config.getAttrs().put(287, item.sourceId);
		adapter.relayout.config.getAttrs().put(357, item.extra);
		
		HtmlPage htmlDoc = adapter.relayout.config.getDocument();
		HtmlAction action = adapter.relayout.config.createAction(item.pageUrl,
				item.sourceId, item.extra, AppUtils
						.parseTarget(item.target));

		// A null action opens nothing.
		if (action != null) {
			htmlDoc.openLink(action, adapter.relayout.config, false, GaeaMain.appContext);
		}
	}

}
