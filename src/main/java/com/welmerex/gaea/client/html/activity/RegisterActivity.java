package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityHelper;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config2.AppConfig;
import com.welmerex.gaea.client.image.AppUtils;

/**
 * Registration: the EC code, user name and phone number. Confirmed input is kept in the settings
 * and sent on through RegisterRequestTask.
 */
public class RegisterActivity extends Activity {
	private EditText ecInput;
	private EditText nameInput;
	private EditText phoneInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.applyTheme(this);
		setContentView(AppUtils.getResourceId(this, GlobalConfig.getInstance().isTablet
				? "R.layout.exmobi_register_pad" : "R.layout.exmobi_register"));
		GaeaMain.addActivity(this);

		((TextView) find("exmobi_desktop_taskbar_text")).setText(AppUtils.getResourceId(this, "R.string.exmobi_desktop_more_list_register"));
		find("exmobi_desktop_taskbar_goback").setOnClickListener(new RegisterCancelClickListener(this));
		find("exmobi_desktop_taskbar_gohome").setOnClickListener(new RegisterSubmitClickListener(this));
		View save = find("exmobi_register_pad_save");
		if (save != null) {
			save.setOnClickListener(new RegisterConfirmClickListener(this));
		}

		AppConfig setting = GlobalConfig.getSetting();
		ecInput = (EditText) find("exmobi_register_ec_input");
		nameInput = (EditText) find("exmobi_register_username_input");
		phoneInput = (EditText) find("exmobi_register_phonenumber_input");
		ecInput.setText(setting.ecCode);
		nameInput.setText(setting.userName);
		phoneInput.setText(setting.msisdn);
	}

	@Override
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}

	/** True when all three fields are filled; otherwise an alert says so. */
	boolean validate() {
		if (AppUtils.hasText(ecInput.getText().toString()) && AppUtils.hasText(nameInput.getText().toString())
				&& AppUtils.hasText(phoneInput.getText().toString())) {
			return true;
		}
		new AlertDialog.Builder(this)
				.setTitle(AppUtils.getResourceId(this, "R.string.exmobi_res_msg_tip"))
				.setMessage(AppUtils.getResourceId(this, "R.string.exmobi_res_msg_input_isnull"))
				.setPositiveButton(AppUtils.getResourceId(this, "R.string.exmobi_ok"), new RegisterDialogDismissListener(this))
				.show();
		return false;
	}

	/**
	 * Leaves the screen; with ok the input is saved in the settings and the registration is sent.
	 */
	void finishRegister(boolean ok) {
		if (ok) {
			AppConfig setting = GlobalConfig.getSetting();
			setting.ecCode = ecInput.getText().toString().trim();
			setting.userName = nameInput.getText().toString().trim();
			setting.msisdn = phoneInput.getText().toString().trim();
			GlobalConfig.getInstance().saveSettings();
			AppUtils.handler.post(new RegisterRequestTask(this, setting));
		}
		finish();
		overridePendingTransition(AppUtils.getResourceId(this, "R.anim.exmobi_slide_right_in"),
				AppUtils.getResourceId(this, "R.anim.exmobi_slide_right_out"));
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}
}
