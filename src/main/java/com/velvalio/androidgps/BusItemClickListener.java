/*
 * Handles a tap on a bus list row: it keeps the last 17 characters of the row's text as the
 * address and returns it to the caller with type 1, then closes the list.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class BusItemClickListener implements AdapterView.OnItemClickListener {
	final BusListActivity activity;
	BusItemClickListener(BusListActivity a){
		activity=a;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
	{							
		TextView tvbt=(TextView)arg1;
		String bus = tvbt.getText().toString();
		// Row text shorter than 17 characters makes substring throw
		// StringIndexOutOfBoundsException.
		String addbus = bus.substring((bus.length()-17),(bus.length()));			
														
		Intent itbt = new Intent();				
		itbt.putExtra("address",addbus);
		itbt.putExtra("type", 1);
		activity.setResult(Activity.RESULT_OK,itbt);
		activity.finish();
	}

}
