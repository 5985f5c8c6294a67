/*
 * A plain tap on any grid cell, whatever its position, only shows a hint toast through the
 * application context and sends no command.
 */
package com.velvalio.androidgps;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

/**
 * 蓝牙界面网格项的点击：指令要长按执行
 */
final class CommandItemClickListener implements AdapterView.OnItemClickListener {
	final Bluetooth bluetooth;

	CommandItemClickListener(Bluetooth bluetooth) {
		this.bluetooth = bluetooth;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Toast.makeText(bluetooth.getApplicationContext(), "执行指令请长按1秒", Toast.LENGTH_SHORT).show();
	}
}
