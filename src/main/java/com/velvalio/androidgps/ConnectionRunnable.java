/*
 * Polls every 3 seconds until running turns false or the thread is interrupted.
 */
package com.velvalio.androidgps;

import android.util.Log;

/**
 * 蓝牙界面的后台线程：连接断开后每3秒重连所选设备
 */
final class ConnectionRunnable implements Runnable {
	final Bluetooth bluetooth;

	ConnectionRunnable(Bluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	public void run() {
		while (bluetooth.running) {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
				return;
			}
			// Read once, so every check and the connect use the same connector; a reconnect needs
			// a chosen device, no pending result screen and an idle or listening service.
			BluetoothChatService connector = bluetooth.connector;
			if (connector != null && bluetooth.deviceId != null && !bluetooth.resultPending
					&& (connector.getState() == BluetoothChatService.STATE_LISTEN
							|| connector.getState() == BluetoothChatService.STATE_NONE)) {
				bluetooth.reconnectCount++;
				Log.i("Bluetooth", "reconnect " + bluetooth.reconnectCount);
				connector.connect(bluetooth.bluetoothAdapter.getRemoteDevice(bluetooth.deviceId));
			}
		}
	}
}
