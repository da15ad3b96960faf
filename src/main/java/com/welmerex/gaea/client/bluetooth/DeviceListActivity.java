package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.image.AppUtils;

import java.util.Set;

/**
 * Picks the printer: lists the paired devices and, after a scan, the others found nearby, each as
 * "name\naddress". The chosen device's address returns as EXTRA_DEVICE_ADDRESS, with the job's
 * extras passed on: "isCtrlPrinter" as "isCtrlP", "content" as "mycontent", and "type".
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter adapter;
	private ArrayAdapter<String> pairedDevices;
	private ArrayAdapter<String> newDevices;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// paired ones are listed already
				if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
					newDevices.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				setTitle(AppUtils.getResourceId(DeviceListActivity.this, "R.string.exmobi_select_device"));
				find("exmobi_button_scan").setVisibility(View.VISIBLE);
			}
		}
	};

	private final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.cancelDiscovery();
			String info = ((TextView) view).getText().toString();
			if (info.length() < 17) {
				// the "none paired" line
				return;
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
			intent.putExtra("isCtrlP", getIntent().getBooleanExtra("isCtrlPrinter", false));
			intent.putExtra("mycontent", getIntent().getStringExtra("content"));
			intent.putExtra("type", getIntent().getStringExtra("type"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtils.getResourceId(this, "R.layout.exmobi_device_list"));
		setResult(Activity.RESULT_CANCELED);
		adapter = BluetoothPrintState.adapter;

		find("exmobi_button_scan").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		int itemLayout = AppUtils.getResourceId(this, "R.layout.exmobi_device_name");
		pairedDevices = new ArrayAdapter<String>(this, itemLayout);
		newDevices = new ArrayAdapter<String>(this, itemLayout);
		ListView pairedList = (ListView) find("exmobi_paired_devices");
		pairedList.setAdapter(pairedDevices);
		pairedList.setOnItemClickListener(deviceClickListener);
		ListView newList = (ListView) find("exmobi_new_devices");
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(deviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);

		Set<BluetoothDevice> bonded = adapter.getBondedDevices();
		if (bonded != null && bonded.size() > 0) {
			find("exmobi_title_paired_devices").setVisibility(View.VISIBLE);
			for (BluetoothDevice device : bonded) {
				pairedDevices.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			pairedDevices.add(AppUtils.getResString(this, "R.string.exmobi_none_paired"));
		}
	}

	@Override
	protected void onDestroy() {
		adapter.cancelDiscovery();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** Scans for devices nearby; what is found fills the list of other devices. */
	private void doDiscovery() {
		setTitle(AppUtils.getResourceId(this, "R.string.exmobi_scanning"));
		find("exmobi_title_new_devices").setVisibility(View.VISIBLE);
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
		adapter.startDiscovery();
	}

	private View find(String id) {
		return findViewById(AppUtils.getResourceId(this, "R.id." + id));
	}
}
