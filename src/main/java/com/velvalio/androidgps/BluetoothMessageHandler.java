/*
 * Turns BluetoothChatService messages into updates on the Bluetooth activity. The title follows
 * the connection state, and replies become toasts. Writes are logged in hex, and a newly named
 * device is checked against the saved bluetooth table.
 */
package com.velvalio.androidgps;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

/**
 * 处理BluetoothChatService的消息：连接状态、收到的应答、已连接设备和断开
 */
final class BluetoothMessageHandler extends Handler {
	/**
	 * Indexed by the command type byte of a reply; index 0 is never shown.
	 */
	private static final String[] COMMAND_NAMES = { "", "引擎锁上锁", "引擎锁解锁", "中控锁上锁", "中控锁解锁", "远程寻车" };
	final Bluetooth bluetooth;

	BluetoothMessageHandler(Bluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case BluetoothChatService.MESSAGE_STATE_CHANGE:
			if (msg.arg1 == BluetoothChatService.STATE_CONNECTED) {
				bluetooth.titleView.setText(R.string.title_connected_to);
				bluetooth.titleView.append(bluetooth.busNo == null ? "" : bluetooth.busNo);
			} else if (msg.arg1 == BluetoothChatService.STATE_CONNECTING) {
				bluetooth.titleView.setText("正在连接...");
			} else {
				bluetooth.titleView.setText("未连接");
			}
			break;
		case BluetoothChatService.MESSAGE_READ:
			// 应答帧：第8字节为指令体长度，指令体为[指令类型, 结果]，结果0为成功
			byte[] frame = (byte[]) msg.obj;
			// Assumes the reply holds at least 11 bytes.
			int type = frame[9];
			// A type of 1 reads as 引擎锁上锁, while 0 or any value past the table reads as the generic
			// 指令.
			String name = type > 0 && type < COMMAND_NAMES.length ? COMMAND_NAMES[type] : "指令";
			Toast.makeText(bluetooth, name + (frame[10] == 0 ? "成功" : "失败"), Toast.LENGTH_LONG).show();
			break;
		case BluetoothChatService.MESSAGE_WRITE:
			Log.i("Bluetooth", "sent " + Bluetooth.toHexString((byte[]) msg.obj));
			break;
		case BluetoothChatService.MESSAGE_DEVICE_NAME:
			// 未保存过的设备：填写车辆名称、账号和密码
			bluetooth.database = bluetooth.dbHelper.getReadableDatabase();
			Cursor cursor = bluetooth.database.rawQuery("SELECT deviceid FROM bluetooth WHERE deviceid=?",
					new String[] { bluetooth.deviceId });
			boolean known = cursor.getCount() > 0;
			cursor.close();
			// The database is opened and closed around this single lookup.
			bluetooth.database.close();
			// A device missing from the table opens the item screen with request code 3, unless a
			// result is already pending.
			if (!known && !bluetooth.resultPending) {
				Bluetooth.markResultPending(bluetooth);
				bluetooth.startActivityForResult(new Intent(bluetooth, BluetoothItemActivity.class), 3);
			}
			Toast.makeText(bluetooth, "已连接到 " + msg.getData().getString("device_name"), Toast.LENGTH_SHORT).show();
			break;
		case BluetoothChatService.MESSAGE_DISCONNECT:
			Toast.makeText(bluetooth, msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
