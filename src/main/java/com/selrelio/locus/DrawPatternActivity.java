package com.selrelio.locus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.image.AppUtils;

import org.mozilla.javascript.Function;

/**
 * 解锁界面：画出保存的手势密码才能回到应用。Too many wrong draws, or "forgot", leave through
 * quit(); with no saved pattern the screen hands over to SetPatternActivity instead.
 */
public class DrawPatternActivity extends Activity {
	/**
	 * Script function called once the pattern is drawn right, and the page whose script runs it
	 * (JsCallRunnable). Handed on to SetPatternActivity when there is no pattern to check.
	 */
	public static Function jsCallback = null;
	public static HtmlPage page;
	/** True from show() until the right pattern is drawn. */
	public static boolean isLocked = false;
	/** True once an unlock screen is started; the main screen clears it when it resumes. */
	public static boolean isLockShowing = false;

	LocusPassWordView passwordView;
	TextView tipView;
	int errorColor = android.graphics.Color.parseColor("#e21e25");
	/** Draws so far, right or wrong (DrawPatternListener). */
	int failCount = 0;
	/** Set by CheckPatternRunnable when the app has no pattern page to open. */
	boolean noPatternPage = false;

	/**
	 * Shows the unlock screen over the app, once until the main screen resumes again; called from
	 * ScreenLockTask's timer thread, hence the post.
	 */
	public static void show(Context context) {
		if (isLockShowing || context == null)
			return;
		isLockShowing = true;
		isLocked = true;
		AppUtils.handler.post(new LaunchPatternRunnable(context));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// No saved pattern: there is nothing to check, so the user sets one, and the script
		// waiting here is told the outcome of that instead.
		if (!LocusPassWordView.h()) {
			SetPatternActivity.jsCallback = jsCallback;
			SetPatternActivity.page = page;
			jsCallback = null;
			page = null;
			isLocked = false;
			startActivity(new Intent(this, SetPatternActivity.class));
			finish();
			return;
		}

		// Pad builds use a landscape-locked layout variant, as SetPatternActivity does.
		if (!GlobalConfig.xpushEnabled) {
			setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_drawpattern_activity"));
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_drawpattern_activity_pad"));
		}
		GaeaMain.addActivity(this);

		int colorId = AppUtils.getResourceId(this, "R.color.exmobi_setpattern_tips_color_error");
		if (colorId != 0)
			errorColor = getResources().getColor(colorId);
		tipView = (TextView) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_tip"));
		passwordView = (LocusPassWordView) findViewById(AppUtils.getResourceId(this, "R.id.mLocusPassWordView"));
		passwordView.setOnCompleteListener(new DrawPatternListener(this));
		View forget = findViewById(AppUtils.getResourceId(this, "R.id.exmobi_tip_forget"));
		forget.setOnClickListener(new DrawBackClickListener(this));

		overridePendingTransition(0, 0);
	}

	/**
	 * Leaves the lock without the pattern. If the app has a pattern page it is opened in place of
	 * the pages it guarded (CheckPatternRunnable) and the forgotten pattern is dropped, so a new one
	 * is asked for at the next lock; otherwise the client exits and the lock stays as it was.
	 */
	void quit() {
		new CheckPatternRunnable(this).run();
		if (noPatternPage) {
			GaeaMain.getInstance().exit(this, false);
			return;
		}
		LocusPassWordView.savePassword(null);
		isLocked = false;
		GaeaMain.removeActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The main screen may not be the one to resume next (it clears this in onResume too).
		isLockShowing = false;
		GaeaMain.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and handled on key up.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back puts the app behind the lock into the background; the lock stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
