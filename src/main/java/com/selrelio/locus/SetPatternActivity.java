/*
 * Screen where a new unlock pattern is drawn twice and then saved. SetPatternListener and
 * ShortPatternHandler read and write this activity's package-private fields to drive the tip and
 * the two rounds. The result leaves through static fields: a script callback, its page and
 * setSuccess. onDestroy hands these to JsCallbackRunnable on the app handler. The back key and the
 * back control both go through closeActivity.
 */
package com.selrelio.locus;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.IconState;
import com.welmerex.gaea.client.html.view.SystemImage;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.ValueParser;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ViewNode;

import org.mozilla.javascript.Function;

/**
 * 设置密码时主界面
 */
public class SetPatternActivity extends Activity {
	/**
	 * Pressed image for the back control; applyTheme fills it and TaskbarTouchListener reads it on
	 * touch down.
	 */
	public IconState taskbarStyle = new IconState();

	LocusPassWordView passwordView;
	TextView tipView;
	/**
	 * Default tip and error colors. applyTheme may replace both, and the listeners read them
	 * whenever they recolor the tip.
	 */
	int tipColor = Color.parseColor("#484848");
	int errorColor = Color.parseColor("#e21e25");
	/**
	 * Stays false until the first drawing. SetPatternListener then keeps that drawing in
	 * firstPattern and compares the second one against it.
	 */
	boolean firstDone = false;

	String firstPattern;


	/**
	 * Static so they outlive the instance: JsCallbackRunnable reads them after onDestroy and then
	 * resets them. setSuccess becomes true only when both drawings match.
	 */
	public static Function jsCallback = null;
	public static HtmlPage page;
	public static Boolean setSuccess = false;

	/**
	 * Must run after tipView is set, since both listeners write to it.
	 */
	void bindPasswordView() {
		passwordView = (LocusPassWordView) findViewById(AppUtils.getResourceId(this, "R.id.mLocusPassWordView"));
		passwordView.setOnCompleteListener(new SetPatternListener(this));
		passwordView.setOnPatternShortListener(new ShortPatternHandler(this));
	}
	
	/**
	 * Called by the back key, the back control and a successful save.
	 */
	void closeActivity(){
		com.welmerex.gaea.client.base.GaeaMain.removeActivity(this);
	}
	
	/**
	 * Applies the current page stack's style sheet (node 145) to background, taskbar, back button,
	 * title and tip colors. Does nothing when no page is current or its theme has no such rule. A
	 * color of 0 or a missing drawable keeps the layout's default.
	 */
	void applyTheme(){
		EventDispatcher eventDispatcher = EventDispatcher.getInstance();
		PageStack pageStack = (PageStack)eventDispatcher.getHandler(0);
		PageStack2 currentPageStack = pageStack.currentPage();
		if(currentPageStack != null){
			HtmlPage currPage = currentPageStack.getCurrentPage();
			// style sheet
			ViewManager ssManager = ViewManager.getInstance();
			// An app whose theme has no rule for this screen keeps the layout's look.
			ViewNode styleSheet = ssManager.findNode(145, currentPageStack.appId, "");
			if(styleSheet == null){
				return;
			}
			
			// The background image is applied only if it loads. The path that loadIcon sets on
			// sPattern is looked up in the screen image cache to get a drawable.
			String bgImage = styleSheet.attributes.getBackgroundImage(null);
			if(bgImage != null){
				IconState sPattern = new IconState();
				com.welmerex.gaea.client.html.view.SystemImageCache sys = GaeaMain.screenHolder;
				AppUtils.loadIcon(bgImage, sPattern, currPage.rootView, SystemImage.SYSTEM_COMMON_OVERLAY);
				sPattern.drawable = sys.getCustomImage2(sPattern.path, HtmlPage.getGlobalCounter());
				
				if(sPattern.drawable != null){
					RelativeLayout main = (RelativeLayout)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_pattern_layout"));
					main.setBackgroundDrawable(sPattern.drawable);
				}
			}
			
			RelativeLayout tasTbar = (RelativeLayout)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_desktop_taskbar"));

			int bgColor = styleSheet.attributes.getBackgroundColor(0, false);
			if(bgColor != 0){
				tasTbar.setBackgroundColor(bgColor);
			}

			// When it loads, the taskbar image replaces the color set just above, because a
			// background drawable overrides a background color.
			String backImg = styleSheet.attributes.getTaskbarImage();
			IconState backStyle = new IconState();
			AppUtils.loadIcon(backImg, backStyle, currPage.rootView, SystemImage.SYSTEM_COMMON_OVERLAY);
			com.welmerex.gaea.client.html.view.SystemImageCache sys = GaeaMain.screenHolder;
			backStyle.drawable = sys.getCustomImage2(backStyle.path, HtmlPage.getGlobalCounter());
			if(backStyle.drawable != null){
				tasTbar.setBackgroundDrawable(backStyle.drawable);
			}
			
			ImageView goBackView = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_desktop_taskbar_goback"));
			backImg = styleSheet.attributes.getBackImage();
			// A fresh IconState keeps the back image apart from the taskbar image's path and
			// drawable. backStyle is later given to the touch listener as the released look.
			backStyle = new IconState();
			AppUtils.loadIcon(backImg, backStyle, currPage.rootView, SystemImage.SYSTEM_TITLEBAR_BACK);
			backStyle.drawable = sys.getCustomImage2(backStyle.path, HtmlPage.getGlobalCounter());
			if(backStyle.drawable != null){
				goBackView.setBackgroundDrawable(backStyle.drawable);
			}
			
			// The pressed image goes into the taskbarStyle field. The touch listener is attached
			// only if that image loads, so without it the back control keeps one look.
			backImg = styleSheet.attributes.getBackPressedImage();
			AppUtils.loadIcon(backImg, taskbarStyle, currPage.rootView, SystemImage.SYSTEM_TITLEBAR_BACK);
			taskbarStyle.drawable = sys.getCustomImage2(taskbarStyle.path, HtmlPage.getGlobalCounter());
			if(taskbarStyle.drawable != null){
				goBackView.setOnTouchListener(new TaskbarTouchListener(this, goBackView, backStyle));
			}
			
			TextView textView = (TextView)findViewById(AppUtils.getResourceId(this, "R.id.exmobi_desktop_taskbar_text"));
			String titleBarTxt = styleSheet.attributes.getTitleText();
			if(titleBarTxt != null && titleBarTxt.length() > 0){
				textView.setText(titleBarTxt);
			}
			int color1 = styleSheet.attributes.getTitleColor(0, false);
			if(color1 != 0){
				textView.setTextColor(color1);
			}
			
			// Storing tipColor as well keeps the themed color when SetPatternListener resets the
			// tip after the first drawing.
			int tipTextClr = styleSheet.attributes.getTipColor(0, false);
			if(tipTextClr != 0){
				tipView.setTextColor(tipTextClr);
				tipColor = tipTextClr;
			}
			
			// The error color is a raw attribute parsed here; a result of 0 means absent and keeps
			// the default.
			String sCr = styleSheet.attributes.get("tip-error-color");
			tipTextClr = ValueParser.parseColor(sCr, 0, false);
			if(tipTextClr != 0){
				errorColor = tipTextClr;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// When GlobalConfig.xpushEnabled is set, the pad layout is used and the screen stays in
		// landscape, turned either way by sensor.
		if(!GlobalConfig.xpushEnabled){
			setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_setpattern_layout"));
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_setpattern_layout_pad"));
		}
		
		ImageView goBackView = (ImageView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_desktop_taskbar_goback"));
		goBackView.setOnClickListener(new GoBackClickListener(this));
		
		tipView = (TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_tip"));
		// The theme runs after tipView is found because it may recolor it, and before binding so
		// the listeners see the themed colors.
		applyTheme();
		bindPasswordView();
		
		// disable the activity transition animation
		this.overridePendingTransition(0, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Posted rather than called, so the script callback runs in a later message on that
		// handler's thread.
		Handler h = AppUtils.handler;
		h.post(new JsCallbackRunnable(this));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down so the default handling, which would finish the activity,
		// never runs; onKeyUp does the closing instead.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			closeActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
