/*
 * Shows a page's JavaScript alert as a native dialog titled with a localized tip string. The OK
 * button, cancel and key events each get a listener holding the same JsResult.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welmerex.gaea.client.config.ThemeManager;

final class AlertChromeClient extends WebChromeClient {

	final HtmlView  htmlView;
	final Context context;
	
	AlertChromeClient(HtmlView hv, Context c) {
	   super();
	   htmlView = hv;
	   context = c;
	}
   
	/**
	 * Returning true means the WebView shows no dialog of its own and leaves the JsResult to be
	 * completed by these listeners.
	 */
	@Override
	public boolean onJsAlert(WebView view, String url, String   message,   final   JsResult result) {
		 String title = ThemeManager.localizeText("exmobi_res_msg_tip", context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);   
         builder.setMessage(message);
         builder.setTitle(title);   
         builder.setCancelable(true);
         builder.setPositiveButton(android.R.string.ok,   new ConfirmListener(this,result));
         builder.setOnCancelListener(new CancelListener(this,result));
         builder.setOnKeyListener(new BackKeyListener(this,result)); 
         builder.create();   
         builder.show();      
       return  true;
   } 
 }
