package com.welmerex.gaea.client.html.activity.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Start screen of the pad client: it hands over to the pad desktop and closes.
 */
public class IndexPadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, DeskTopPadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
