/*
 * Click handler that calls BluetoothItemActivity.submitItem for its activity and then hides the
 * clicked view.
 */
package com.velvalio.androidgps;

import android.view.View;

final class BluetoothItemClickListener implements
		View.OnClickListener {
	final BluetoothItemActivity activity;
	BluetoothItemClickListener(BluetoothItemActivity a){
		activity=a;
	}
	@Override
	public void onClick(View v) {
		BluetoothItemActivity.submitItem(activity);
		v.setVisibility(View.GONE);		
	}
}
