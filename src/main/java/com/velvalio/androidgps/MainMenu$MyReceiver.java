package com.velvalio.androidgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

public class MainMenu$MyReceiver extends BroadcastReceiver {
	final MainMenu menu;
	public MainMenu$MyReceiver(MainMenu menu){
		this.menu = menu;
    	System.out.println("MyReceiver");
    }
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle b = intent.getExtras();
		Message msg = menu.messageHandler.obtainMessage();
		switch (b.getInt("msg")) {
		case 1:
			msg.what = 1;
			msg.setData(b);
			menu.messageHandler.sendMessage(msg);
			break;
		case 2:
			msg.what = 2;
			msg.setData(b);
			menu.messageHandler.sendMessage(msg);
			break;
		case 3:
			msg.what = 6;
			msg.setData(b);
			menu.messageHandler.sendMessage(msg);
			break;
		case 33:
			msg.what = 33;
			msg.setData(b);
			menu.messageHandler.sendMessage(msg);
			break;
		case 4:
			msg.what = 4;
			msg.setData(b);
			menu.messageHandler.sendMessage(msg);
			break;
		case 5:
			msg.what = 3;
			msg.setData(b);
			menu.messageHandler.sendMessage(msg);
			break;
		}

	}

}
