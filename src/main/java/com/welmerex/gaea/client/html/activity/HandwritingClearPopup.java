/*
 * Bottom popup that asks the user to confirm clearing handwriting. It inflates an alert layout,
 * picks the tip text by res_type and wires two buttons. The confirm button runs the caller's
 * listener. The cancel button and touches on the content go to listeners that are handed this
 * popup (DismissClickListener and TouchDismissListener).
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.html.view.ViewSizeConfig;
import com.welmerex.gaea.client.image.AppUtils;

public class HandwritingClearPopup extends PopupWindow {

	public HandwritingClearPopup(Activity context, View.OnClickListener listener, int res_type){
		super(context);
		View content = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppUtils.getResourceId(context, "R.layout.exmobi_alert_dialog"),null);
		
		contentView=content;
		takePhotoButton = (Button) content.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_btn_take_photo"));
		cancelButton = (Button) content.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_btn_cancel"));
		
		TextView tv =(TextView) content.findViewById(AppUtils.getResourceId(context, "R.id.exmobi_handwriting_tip"));
		// A res_type equal to ViewSizeConfig.defaultRows selects the plain handwriting text; any
		// other value gets the graffiti text.
		if(res_type==ViewSizeConfig.defaultRows){
			tv.setText(AppUtils.getResourceId(context, "R.string.exmobi_res_handwriting_clear"));
		}else{
			tv.setText(AppUtils.getResourceId(context, "R.string.exmobi_res_handwriting_graffiti_clear"));
		}
		
		cancelButton.setOnClickListener(new DismissClickListener(this));
		takePhotoButton.setOnClickListener(listener);

		setContentView(content);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes touch and key input while it is shown.
		this.setFocusable(true);		
		this.setAnimationStyle(AppUtils.getResourceId(context, "R.style.exmobi_AnimBottom"));
		// Semi-transparent black backdrop in ARGB; the alpha byte 0xb0 is 176 of 255.
		ColorDrawable dw=new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		content.setOnTouchListener(new TouchDismissListener(this,context));
	}
	/**
	 * Package-visible handle to the inflated layout.
	 */
	View contentView;
	private Button takePhotoButton;
	private Button cancelButton;
	
}
