package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welmerex.gaea.client.image.AppUtils;

/**
 * The print screen: the text to print (extra "content" fills it in) and a button that sends it
 * to a Bluetooth printer through BluetoothPrintState.launch.
 */
public class BluetoothPrint extends Activity {
	private EditText contentInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_printscreen"));
		setTitle(AppUtils.getResourceId(this, "R.string.exmobi_bluetoothtitle"));
		contentInput = (EditText) findViewById(AppUtils.getResourceId(this, "R.id.exmobi_contentprint"));
		String content = getIntent().getStringExtra("content");
		if (content != null) {
			contentInput.setText(content);
		}
		findViewById(AppUtils.getResourceId(this, "R.id.exmobi_buttonprint")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = contentInput.getText().toString();
				// this screen closes so the page activity below it takes the print steps' results
				finish();
				BluetoothPrintState.launch(BluetoothPrint.this, "text", text, true);
			}
		});
	}
}
