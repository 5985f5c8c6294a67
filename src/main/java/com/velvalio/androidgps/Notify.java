/*
 * Opened from the service notification: it saves the "type" extra in GPSData, brings the existing
 * Tabs to the front and then closes itself.
 */
package com.velvalio.androidgps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Notify extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		// Without a "type" extra the activity stays open, showing no content.
		if(bundle.containsKey("type")){
			Intent mIntent = new Intent();
			GPSData data = (GPSData)this.getApplication();
			data.setMenuType(bundle.getInt("type"));
			mIntent.setClass(Notify.this, Tabs.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(mIntent);
			this.finish();
		}
		
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
	}
	
}
