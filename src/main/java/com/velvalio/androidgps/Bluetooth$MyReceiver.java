package com.velvalio.androidgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

public class Bluetooth$MyReceiver extends BroadcastReceiver{
	final Bluetooth activity;
	
	public Bluetooth$MyReceiver(Bluetooth activity){ 
		this.activity=activity;
		System.out.println("MyReceiver");
	} 
	
	@Override
	public void onReceive(Context context,Intent intent){ 
		Bundle bundle=intent.getExtras(); 
		
		int msg=bundle.getInt("msg"); 
		
		Message message=activity.handler.obtainMessage();
	} 
	
}
