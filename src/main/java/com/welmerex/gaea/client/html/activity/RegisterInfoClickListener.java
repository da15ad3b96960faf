/*
 * Reads registration info through ExMobiEngine.getRegisterInfo and shows its ec, phone and name
 * fields in a short toast; a null result shows nothing.
 */
package com.welmerex.gaea.client.html.activity;

import android.view.View;
import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiRegisterInfo;

final class RegisterInfoClickListener implements View.OnClickListener {
	
	final ExmobiMainTestActivity activity;
	
	RegisterInfoClickListener (ExmobiMainTestActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ExMobiRegisterInfo info = ExMobiEngine.getRegisterInfo(activity);
		
		if(info != null) {
			String ec =info.ec;
			String phone = info.phone;
			String name = info.name;
			
			// Null fields are concatenated as the text null instead of causing a failure.
			Toast.makeText(activity.getApplicationContext(), "注册信息：ec="+ec+" phone="+phone+" name="+name, Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
