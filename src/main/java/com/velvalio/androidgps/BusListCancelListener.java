/*
 * Cancel handler for the bus list: it returns RESULT_OK with type 0 and no address, then closes
 * the activity, so callers tell a cancel from a pick by type.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class BusListCancelListener implements View.OnClickListener {
	final BusListActivity activity;
	BusListCancelListener(BusListActivity a){
		activity=a;
	}
	
	@Override
	public void onClick(View arg0) {
		Intent itbt = new Intent();				
		itbt.putExtra("type", 0);
		activity.setResult(Activity.RESULT_OK,itbt);			
		activity.finish();
	}
}
