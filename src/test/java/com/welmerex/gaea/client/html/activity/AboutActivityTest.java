package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/** About shows the client's version and the device's ESN and IMSI. */
	@Test
	public void aboutShowsVersionAndEsn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(phone).setDeviceId("860000000000017");
		Shadows.shadowOf(phone).setSubscriberId("460001234567890");
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1.0";
		Screens.startEngine();
		// as the desktop's taskbar title opens it
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();

		assertEquals("Version: 3.1.0", text(about, "exmobi_about_info_version"));
		assertEquals("ESN: 860000000000017", text(about, "exmobi_about_info_esn"));
		assertEquals("IMSI: 460001234567890", text(about, "exmobi_about_info_imsi"));
	}

	static String text(AboutActivity about, String id) {
		return ((TextView) Screens.find(about, id)).getText().toString();
	}
}
