package com.velvalio.androidgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

public class GPSService$MyReceiver extends BroadcastReceiver {
	final GPSService service;
	public GPSService$MyReceiver(GPSService service){
		this.service = service;
    	System.out.println("MyReceiver");
    }
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle b = intent.getExtras();
		Message msg = service.handler.obtainMessage();
		switch (b.getInt("msg")) {
		case 88:
			msg.what = 88;
			msg.setData(b);
			service.handler.sendMessage(msg);
			break;
		case 99:
			service.tabTag = b.getString("tabTag");
			break;
		case 6:
			msg.what = 6;
			msg.setData(b);
			service.handler.sendMessage(msg);
			break;
		case 7:
			msg.what = 8;
			msg.setData(b);
			service.handler.sendMessage(msg);
			break;
		default:
			break;
		}

	}

}
