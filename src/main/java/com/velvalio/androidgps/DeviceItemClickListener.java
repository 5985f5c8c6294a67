/*
 * Handles a tap on a discovered-device row: it stops discovery, takes the address from the row
 * text and looks it up in the bluetooth table. A known address only shows a toast, and the list
 * stays open. A new address is returned to the caller under EXTRA_DEVICE_ADDRESS and the activity
 * finishes.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 选取设备后检查是否已在列表中,未在列表中则返回设备地址.
 * 
 */
final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceListActivity activity;

	DeviceItemClickListener(final DeviceListActivity a) {
		activity = a;
	}

	public final void onItemClick(final AdapterView av, final View v,
			final int arg, final long arg3) {
		// Discovery is cancelled before any check, so it stays off even when the tap selects
		// nothing.
		activity.bluetoothAdapter.cancelDiscovery();
		// Row text must end with the address, e.g. "name\n00:11:22:33:44:55"; the "none found"
		// row is shorter than 17 characters and picks nothing.
		final String info = ((TextView) v).getText().toString();
		if (info.length() < 17) {
			return;
		}
		// 列表项的最后17个字符为设备地址
		final String address = info.substring(info.length() - 17);
		activity.database = activity.dbHelper.getReadableDatabase();
		final Cursor c = activity.database.rawQuery(
				"SELECT deviceid FROM bluetooth where deviceid=?",
				new String[] { address });
		if (c.getCount() > 0) {
			final Toast t = Toast.makeText(activity.getApplicationContext(),
					"该设备已在车辆列表", Toast.LENGTH_SHORT);
			t.show();
		} else {
			final Intent intent = new Intent();
			intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
		// The cursor and database are closed in both branches, after finish has been requested.
		c.close();
		activity.database.close();

	}
}
