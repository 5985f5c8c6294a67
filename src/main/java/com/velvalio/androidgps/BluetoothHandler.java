/*
 * Carries out the Bluetooth screen's requests on the thread that owns this handler; the
 * device-search and saved-vehicle screens are started with request codes 1 and 4.
 */
package com.velvalio.androidgps;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velvalio.androidgps.protocol.AsciiPacket;
import com.velvalio.androidgps.protocol.BluetoothHeader;

/**
 * 蓝牙界面的Handler：2 发送控制指令，4 搜索新设备，5 打开已保存的车辆
 */
final class BluetoothHandler extends Handler {
	final Bluetooth bluetooth;

	BluetoothHandler(Bluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// Nothing is written unless a connector is connected and an account key is set;
			// otherwise only a toast appears.
			if (bluetooth.connector == null || bluetooth.connector.getState() != BluetoothChatService.STATE_CONNECTED
					|| bluetooth.accountKey == null) {
				Toast.makeText(bluetooth, "蓝牙未连接", Toast.LENGTH_SHORT).show();
				break;
			}
			// 指令帧：帧头带时间戳，指令体用账号密钥加时间戳加扰
			byte type = msg.getData().getByte("type");
			// One timestamp in seconds goes into lastTime, the header (cast to int) and the body,
			// so all three agree.
			long timestamp = System.currentTimeMillis() / 1000;
			bluetooth.lastTime = timestamp;
			BluetoothHeader head = new BluetoothHeader((byte) 0x01, (int) timestamp);
			AsciiPacket body = new AsciiPacket(0x01, bluetooth.accountKey, type, timestamp);
			// The frame is the header bytes followed directly by the body bytes.
			byte[] frame = new byte[head.getLength() + body.getLength()];
			System.arraycopy(head.getData(), 0, frame, 0, head.getLength());
			System.arraycopy(body.getData(), 0, frame, head.getLength(), body.getLength());
			bluetooth.connector.write(frame);
			break;
		case 4:
			bluetooth.startActivityForResult(new Intent(bluetooth, DeviceListActivity.class), 1);
			break;
		case 5:
			bluetooth.startActivityForResult(new Intent(bluetooth, BusListActivity.class), 4);
			break;
		}
	}
}
