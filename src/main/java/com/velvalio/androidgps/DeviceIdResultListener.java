/*
 * Dialog button listener that ends DeviceActivity with RESULT_OK. It returns the text of
 * txt_deviceid under "deviceid" together with type 4, and ignores which button was pressed.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

/**
 * 返回设备号监听.
 * 
 */
final class DeviceIdResultListener implements DialogInterface.OnClickListener {
	final DeviceActivity activity;

	DeviceIdResultListener(final DeviceActivity activity) {
		this.activity = activity;
	}

	public final void onClick(final DialogInterface dialog, final int item) {
		TextView tv = (TextView) activity.findViewById(R.id.txt_deviceid);
		Intent intent = new Intent();
		intent.putExtra("type", 4);
		intent.putExtra("deviceid", tv.getText().toString());
		// The result has to be set before finish() for the calling activity to receive it.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
