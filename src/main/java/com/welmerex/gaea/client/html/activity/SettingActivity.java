package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * The client settings: push on/off and how a push alerts, page open and close animations and how
 * long cached pages are kept. Choices are held here and written to setting.xml only when the
 * screen is left with OK (exitSetting(true)).
 */
public class SettingActivity extends Activity {
	/** The cache thresholds offered, as shown (a number of days with its unit, or never). */
	static String[] cacheTypes;

	boolean advanceExpanded;
	ImageView advanceArrow;
	View advanceLayout;

	PageOpenManner openAnimation;
	AnimationType closeAnimation;
	boolean animationEnabled;
	View animationLayout;
	ImageView animationSwitch;

	PushNotiManner manner;
	boolean switchOn;
	ImageView switchImage;

	String cacheThreshold;
	TextView cacheText;

	private ImageView muteImage;
	private ImageView vibrateImage;
	private ImageView ringImage;
	private ImageView ringAndVibrateImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setContentView(AppUtils.getResourceId(this, GlobalConfig.getInstance().isTablet
				? "R.layout.exmobi_desktop_setting_pad" : "R.layout.exmobi_desktop_setting"));
		GaeaMain.addActivity(this);
		AppConfig setting = GlobalConfig.getSetting();
		cacheTypes = new String[] { AppUtils.getResString(this, "R.string.exmobi_cache_threshold_day_3"),
				AppUtils.getResString(this, "R.string.exmobi_cache_threshold_day_7"),
				AppUtils.getResString(this, "R.string.exmobi_cache_threshold_day_30"),
				AppUtils.getResString(this, "R.string.exmobi_cache_threshold_day_never") };

		((TextView) find("exmobi_desktop_taskbar_text")).setText(AppUtils.getResourceId(this, "R.string.exmobi_appdesktop_setting"));
		find("exmobi_desktop_taskbar_goback").setOnClickListener(new SettingDisableListener(this));
		find("exmobi_desktop_taskbar_gohome").setOnClickListener(new SettingEnableListener(this));
		View save = find("exmobi_setting_pad_save");
		if (save != null) {
			save.setOnClickListener(new SettingConfirmListener(this));
		}

		advanceArrow = (ImageView) find("exmobi_setting_advance_switch_image");
		advanceLayout = find("exmobi_setting_advance_details");
		find("exmobi_setting_advance_switch").setOnClickListener(new SettingArrowListener(this));

		cacheThreshold = setting.saveCacheDays;
		cacheText = (TextView) find("exmobi_setting_advance_cache_threshold_text");
		cacheText.setText(cacheThreshold);
		find("exmobi_setting_advance_cache_threshold_button").setOnClickListener(new CacheSelectDialogListener(this));

		switchOn = setting.pushEnabled;
		switchImage = (ImageView) find("exmobi_setting_advance_push_image");
		switchImage.setImageResource(AppUtils.getResourceId(this, switchOn ? "R.drawable.exmobi_switch_on" : "R.drawable.exmobi_switch_off"));
		switchImage.setOnClickListener(new SettingSwitchClickListener(this));
		find("exmobi_setting_advance_push").setOnClickListener(new SettingSwitchListener(this));

		manner = setting.remindMode;
		muteImage = (ImageView) find("exmobi_setting_push_manner_mute_image");
		vibrateImage = (ImageView) find("exmobi_setting_push_manner_vibrate_image");
		ringImage = (ImageView) find("exmobi_setting_push_manner_ring_image");
		ringAndVibrateImage = (ImageView) find("exmobi_setting_push_manner_ringandvibrate_image");
		muteImage.setOnClickListener(new SettingMuteClickListener(this));
		vibrateImage.setOnClickListener(new SettingVibrateClickListener(this));
		ringImage.setOnClickListener(new SettingRingClickListener(this));
		ringAndVibrateImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				manner = PushNotiManner.RingAndVibrate;
				selectManner(manner);
				applyManner(manner);
			}
		});
		selectManner(manner);

		openAnimation = setting.openAnim;
		AnimationStyleAdapter openAdapter = new AnimationStyleAdapter(this, true);
		openAdapter.setSelectedPosition(openAnimation.code);
		GridView openGrid = (GridView) find("exmobi_switch_mGridView");
		openGrid.setAdapter(openAdapter);
		openGrid.setOnItemClickListener(new SettingItemClickListener(this));

		closeAnimation = setting.closeAnim;
		animationEnabled = setting.useCloseSwitch;
		animationSwitch = (ImageView) find("exmobi_setting_advance_closeswitch_image");
		animationLayout = find("exmobi_setting_advance_switch_closepage");
		animationSwitch.setImageResource(AppUtils.getResourceId(this, animationEnabled ? "R.drawable.exmobi_switch_on" : "R.drawable.exmobi_switch_off"));
		animationLayout.setVisibility(animationEnabled ? View.VISIBLE : View.GONE);
		animationSwitch.setOnClickListener(new SettingVisibilityListener(this));
		AnimationStyleAdapter closeAdapter = new AnimationStyleAdapter(this, false);
		closeAdapter.setSelectedPosition(closeAnimation.code);
		GridView closeGrid = (GridView) find("exmobi_closeswitch_mGridView");
		closeGrid.setAdapter(closeAdapter);
		closeGrid.setOnItemClickListener(new SettingOptionClickListener(this));
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/** Marks the image of the given manner as chosen and the others as not. */
	void selectManner(PushNotiManner m) {
		int on = AppUtils.getResourceId(this, "R.drawable.exmobi_selected");
		int off = AppUtils.getResourceId(this, "R.drawable.exmobi_select_icon");
		muteImage.setImageResource(m == PushNotiManner.Mute ? on : off);
		vibrateImage.setImageResource(m == PushNotiManner.Vibrate ? on : off);
		ringImage.setImageResource(m == PushNotiManner.Ring ? on : off);
		ringAndVibrateImage.setImageResource(m == PushNotiManner.RingAndVibrate ? on : off);
	}

	/** Lets the user feel the chosen manner once: the notification sound, a vibration, or both. */
	void applyManner(PushNotiManner m) {
		if (m == PushNotiManner.Vibrate || m == PushNotiManner.RingAndVibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(300);
			}
		}
		if (m == PushNotiManner.Ring || m == PushNotiManner.RingAndVibrate) {
			Ringtone ringtone = RingtoneManager.getRingtone(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}

	/**
	 * Leaves the settings; with save the choices go into the settings and setting.xml, and a
	 * change of the push switch restarts the push service, which then runs only when push is on.
	 */
	void exitSetting(boolean save) {
		if (save) {
			AppConfig setting = GlobalConfig.getSetting();
			boolean pushChanged = setting.pushEnabled != switchOn;
			setting.pushEnabled = switchOn;
			setting.remindMode = manner;
			setting.openAnim = openAnimation;
			setting.useCloseSwitch = animationEnabled;
			setting.closeAnim = closeAnimation;
			setting.saveCacheDays = cacheThreshold;
			GlobalConfig.getInstance().saveSettings();
			if (pushChanged) {
				Intent intent = new Intent(getApplicationInfo().packageName + ".restartpusherver");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}
		}
		finish();
		overridePendingTransition(AppUtils.getResourceId(this, "R.anim.exmobi_slide_right_in"),
				AppUtils.getResourceId(this, "R.anim.exmobi_slide_right_out"));
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}
}
