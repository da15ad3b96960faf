package com.welmerex.gaea.client.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;

import java.nio.charset.Charset;

/**
 * A Bluetooth print job as it passes the screens: launch() has Bluetooth switched on (request
 * 1911) and a printer picked in DeviceListActivity (request 1910), both answered by the page
 * activity; the printer connection (printManager) then prints the content. Content given before
 * the connection is up waits for it.
 */
public class BluetoothPrintState {
	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public static BluetoothPrintManager printManager;
	/** Gets the printer connection's changes, on the main thread. */
	public static final Handler handler = new PrintHandler();
	/** Set when the job prints content (a control's value), not just picks the printer. */
	public static boolean isCtrlPrinter;
	public static String content = "";
	public static String type = "";
	/** Content waiting for the connection being made. */
	static String pendingContent;

	/**
	 * Starts a print job: prints at once on a printer already connected, else asks to switch
	 * Bluetooth on or opens the device list, through the page activity that takes the results.
	 */
	public static void launch(Context ctx, String type, String content, boolean isCtrlPrinter) {
		BluetoothPrintState.type = type;
		BluetoothPrintState.content = content;
		BluetoothPrintState.isCtrlPrinter = isCtrlPrinter;
		if (adapter == null) {
			toast(ctx, AppUtils.getResString(ctx, "R.string.exmobi_no_support_bluetooth"));
			return;
		}
		if (isCtrlPrinter && printManager != null
				&& printManager.getState() == BluetoothPrintManager.STATE_CONNECTED) {
			print(ctx, content);
			return;
		}
		// Only the page activity hands results 1910 and 1911 on to the print steps.
		Activity activity = GaeaMain.getGaeaActivity();
		if (activity == null) {
			return;
		}
		if (!adapter.isEnabled()) {
			activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1911);
			return;
		}
		if (printManager == null) {
			printManager = new BluetoothPrintManager(activity, handler);
		}
		Intent intent = new Intent(activity, DeviceListActivity.class);
		intent.putExtra("isCtrlPrinter", isCtrlPrinter);
		intent.putExtra("content", content);
		intent.putExtra("type", type);
		activity.startActivityForResult(intent, 1910);
	}

	/** Opens the print screen with the content filled in, to be checked and printed there. */
	public static void launchSimple(Context ctx, String content) {
		Intent intent = new Intent(ctx, BluetoothPrint.class);
		intent.putExtra("content", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Prints the text on the connected printer, encoded as GBK, the code page of common receipt
	 * printers; with no connection yet it waits for the next one.
	 */
	public static void print(Context ctx, String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (printManager == null || printManager.getState() != BluetoothPrintManager.STATE_CONNECTED) {
			pendingContent = text;
			return;
		}
		// the blank lines feed the paper out past the tear edge
		if (!printManager.write((text + "\n\n\n").getBytes(Charset.forName("GBK")))) {
			toast(ctx, AppUtils.getResString(ctx, "R.string.exmobi_bluetooth_connfail"));
		}
	}

	private static void toast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	/** Tells the user how the connection goes and prints waiting content once it is up. */
	static final class PrintHandler extends Handler {
		PrintHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Context ctx = GaeaMain.getAppContext();
			if (ctx == null) {
				return;
			}
			switch (msg.what) {
			case BluetoothPrintManager.MESSAGE_STATE_CHANGE:
				if (msg.arg1 == BluetoothPrintManager.STATE_CONNECTED && pendingContent != null) {
					String text = pendingContent;
					pendingContent = null;
					print(ctx, text);
				}
				break;
			case BluetoothPrintManager.MESSAGE_DEVICE_NAME:
				toast(ctx, AppUtils.getResString(ctx, "R.string.exmobi_bluetooth_connto") + msg.obj);
				break;
			case BluetoothPrintManager.MESSAGE_CONNECTION_FAILED:
				pendingContent = null;
				toast(ctx, AppUtils.getResString(ctx, "R.string.exmobi_bluetooth_connfail"));
				break;
			case BluetoothPrintManager.MESSAGE_CONNECTION_LOST:
				toast(ctx, AppUtils.getResString(ctx, "R.string.exmobi_bluetooth_connclose"));
				break;
			default:
				break;
			}
		}
	}
}
