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
		activity.clearLog();
		v.setVisibility(View.GONE);		
	}
}
