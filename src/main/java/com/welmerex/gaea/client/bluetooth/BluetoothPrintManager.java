package com.welmerex.gaea.client.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The connection to a Bluetooth printer over the serial port profile (SPP). connect() opens the
 * socket on a thread of its own; write() sends print data once connected. Every change is told to
 * the handler: MESSAGE_STATE_CHANGE (arg1 the new state), MESSAGE_DEVICE_NAME (obj the printer's
 * name), MESSAGE_CONNECTION_FAILED and MESSAGE_CONNECTION_LOST.
 */
public class BluetoothPrintManager {
	/** The standard Serial Port Profile service id. */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_DEVICE_NAME = 2;
	public static final int MESSAGE_CONNECTION_FAILED = 3;
	public static final int MESSAGE_CONNECTION_LOST = 4;

	private final Handler handler;
	private final BluetoothAdapter adapter;
	private int state = STATE_NONE;
	private ConnectThread connectThread;
	private BluetoothSocket socket;
	private OutputStream out;

	public BluetoothPrintManager(Context context, Handler handler) {
		this.handler = handler;
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		this.adapter = manager != null ? manager.getAdapter() : null;
	}

	public synchronized int getState() {
		return state;
	}

	private synchronized void setState(int newState) {
		state = newState;
		handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
	}

	/** Drops any connection and connects to the device in the background. */
	public synchronized void connect(BluetoothDevice device) {
		stop();
		connectThread = new ConnectThread(device);
		setState(STATE_CONNECTING);
		connectThread.start();
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket s, BluetoothDevice device) throws IOException {
		if (connectThread != from) {
			// stopped or replaced while connecting
			s.close();
			return;
		}
		OutputStream stream = s.getOutputStream();
		connectThread = null;
		socket = s;
		out = stream;
		new ReadThread(s).start();
		handler.obtainMessage(MESSAGE_DEVICE_NAME, device.getName()).sendToTarget();
		setState(STATE_CONNECTED);
	}

	private synchronized void connectionFailed(ConnectThread from) {
		if (connectThread == from) {
			connectThread = null;
			handler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
			setState(STATE_NONE);
		}
	}

	private synchronized void connectionLost(BluetoothSocket s) {
		if (socket == s) {
			closeSocket();
			handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
			setState(STATE_NONE);
		}
	}

	/** Sends data to the printer; false when not connected or the write fails. */
	public synchronized boolean write(byte[] data) {
		if (state != STATE_CONNECTED || out == null) {
			return false;
		}
		try {
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			connectionLost(socket);
			return false;
		}
	}

	/** Closes the connection, or gives up the one being made. */
	public synchronized void stop() {
		ConnectThread pending = connectThread;
		connectThread = null;
		if (pending != null) {
			pending.cancel();
		}
		closeSocket();
		if (state != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = null;
		out = null;
	}

	/** Opens the SPP socket to one device; a blocking call, so on its own thread. */
	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private volatile BluetoothSocket s;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			if (adapter != null) {
				// a running discovery slows the connection down
				adapter.cancelDiscovery();
			}
			try {
				s = device.createRfcommSocketToServiceRecord(SPP_UUID);
				s.connect();
				connected(this, s, device);
			} catch (IOException e) {
				cancel();
				connectionFailed(this);
			}
		}

		void cancel() {
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Reads (and drops) what the printer sends, so a broken link is noticed. */
	private class ReadThread extends Thread {
		private final BluetoothSocket s;

		ReadThread(BluetoothSocket s) {
			this.s = s;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[256];
			try {
				InputStream in = s.getInputStream();
				while (in.read(buffer) >= 0) {
				}
			} catch (IOException e) {
			}
			connectionLost(s);
		}
	}
}
