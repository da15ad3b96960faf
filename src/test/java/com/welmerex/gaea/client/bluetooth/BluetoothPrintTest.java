package com.welmerex.gaea.client.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.welmerex.gaea.client.PageHarness;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {

	/**
	 * A print from a page with Bluetooth off asks to switch it on; once on, the device list opens
	 * with the job, and the printer picked there comes back with the job to the page host.
	 */
	@Test
	public void printAsksForBluetoothThenPicksThePrinter() throws Exception {
		GlobalConfig.externalStoragePath = "";
		PageHarness.startEngine();
		PageHarness.install("shop", "res:page/index.xhtml", "page/index.xhtml", "<html><body>s</body></html>");
		GaeaAndroid host = PageHarness.launch("shop");
		BluetoothAdapter adapter = BluetoothPrintState.adapter;
		Shadows.shadowOf(adapter).setEnabled(false);
		BluetoothPrintState.printManager = null;

		BluetoothPrintState.launch(host, "text", "Receipt 42", true);
		ShadowActivity.IntentForResult enable = Shadows.shadowOf(host).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		assertEquals(1911, enable.requestCode);

		Shadows.shadowOf(adapter).setEnabled(true);
		Shadows.shadowOf(host).receiveResult(enable.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(host).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(1910, pick.requestCode);
		assertEquals("Receipt 42", pick.intent.getStringExtra("content"));

		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		Shadows.shadowOf(printer).setName("Printer");
		Shadows.shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
		ListView paired = (ListView) list.findViewById(AppUtils.getResourceId(list, "R.id.exmobi_paired_devices"));
		assertEquals("Printer\n00:11:22:33:44:55", paired.getAdapter().getItem(0));
		Shadows.shadowOf(paired).performItemClick(0);

		assertTrue(list.isFinishing());
		ShadowActivity shadow = Shadows.shadowOf(list);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("00:11:22:33:44:55", shadow.getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		assertEquals("Receipt 42", shadow.getResultIntent().getStringExtra("mycontent"));
		assertTrue(shadow.getResultIntent().getBooleanExtra("isCtrlP", false));
	}

	/** With Bluetooth on, the print goes straight to the device list. */
	@Test
	public void printWithBluetoothOnOpensTheDeviceList() throws Exception {
		GlobalConfig.externalStoragePath = "";
		PageHarness.startEngine();
		PageHarness.install("shop", "res:page/index.xhtml", "page/index.xhtml", "<html><body>s</body></html>");
		GaeaAndroid host = PageHarness.launch("shop");
		Shadows.shadowOf(BluetoothPrintState.adapter).setEnabled(true);
		BluetoothPrintState.printManager = null;

		BluetoothPrintState.launch(host, "text", "Receipt 43", true);
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(host).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(1910, pick.requestCode);
		assertEquals("Receipt 43", pick.intent.getStringExtra("content"));
		assertTrue(pick.intent.getBooleanExtra("isCtrlPrinter", false));
	}
}
