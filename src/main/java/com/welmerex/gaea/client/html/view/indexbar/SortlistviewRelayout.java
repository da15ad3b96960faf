/*
 * Hosts the index list. attach inflates the main layout into this frame, then initViews finds the
 * ListView, SideBar and hint TextView, adds an optional footer, creates the IndexAdapter over
 * sourceList, and links the side bar to the list through LetterSelectionListener. config, the
 * owning IndexBarComponent, must be set before initViews, which attach does. setdata later swaps
 * in the real rows and redraws the side bar.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SortlistviewRelayout extends FrameLayout{
    ListView listView;
    public IndexBarComponent config;
    private SideBar sideBar;
    private TextView dialog;
    public IndexAdapter adapter;
    private List sourceList = new ArrayList();
    public Context context;

    public SortlistviewRelayout( Context context) {
        super(context);
        this.context = context;
    }


    private void initViews() {
    	// View ids are looked up by resource name through AppUtils.getResourceId; the side bar
    	// gets the same config so it can draw.
    	listView = (ListView) findViewById(AppUtils.getResourceId(context, "R.id.exmobi_addressbooke_country_lvcountry"));
        sideBar = (SideBar) findViewById(AppUtils.getResourceId(context, "R.id.exmobi_addressbooke_sidrbar"));
        sideBar.config = this.config;
        dialog = (TextView) findViewById(AppUtils.getResourceId(context, "R.id.exmobi_addressbooke_dialog"));

		// The footer is added to the list only when footerText is non-empty; otherwise it is
		// hidden and never attached.
		TextView footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// The height is the theme's font index for 60, used as pixels.
		footerView.setHeight(ThemeManager.instance.getFontIndex(60));
		if (config.footerText != null && config.footerText.length() > 0) {
			listView.addFooterView(footerView);
			footerView.setText(config.footerText);
			footerView.setSingleLine(true);
			footerView.setTextColor(config.footerColor);
			footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.footerTextSize);
		} else {
			footerView.setVisibility(View.GONE);
		}

        
        // The adapter starts with the empty sourceList; setdata replaces it later.
        adapter = new IndexAdapter(context, sourceList,this);
        listView.setAdapter(adapter);
        
        // With showHint off, the dialog is never given to the side bar, so touches update nothing
        // there.
        if(config.showHint){
        	ViewGroup.LayoutParams param = dialog.getLayoutParams();
        	// The hint size is applied only when the layout already gave the dialog params.
        	if(param !=null){
        		param.width = (int)config.hintWidth;
        		param.height = (int)config.hintHeight;
        		dialog.setLayoutParams(param);
        	}
        	dialog.setTextColor(config.hintTextColor);
        	dialog.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.hintTextSize);
        	dialog.setBackgroundDrawable(new ColorDrawable(config.hintBackground));
        	
        	sideBar.setTextView(dialog);
        }

        sideBar.setOnTouchingLetterChangedListener(new LetterSelectionListener(this));
    }
    
    public void attach(IndexBarComponent component) {
    	config = component;
    	LayoutInflater inflater = LayoutInflater
    	.from(context);
    	LinearLayout mall = (LinearLayout) inflater.inflate(
                AppUtils.getResourceId(context, "R.layout.exmobi_addressbooke_activity_main"), null);
        this.addView(mall, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	initViews();
    }

    /**
     * Replaces only the field; unlike setdata, it leaves the adapter on its old list.
     */
    public void setSourceDateList(List list) {
        this.sourceList = list;
    }

    public void setdata(List list) {
        this.sourceList = list;
        this.adapter.updateItems(sourceList);
        // Redraws the side bar so that it picks up the letters set in attachToParent.
        sideBar.postInvalidate();
    }

}
