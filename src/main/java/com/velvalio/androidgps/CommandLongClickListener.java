/*
 * Turns a long press on a command button into a message on the Bluetooth handler: positions 0 to 4
 * send message 2 with a one-byte "type" code in the bundle, position 5 sends message 5 with no
 * data, and other positions send nothing.
 */
package com.velvalio.androidgps;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

final class CommandLongClickListener implements View.OnLongClickListener {
	private final int command;
	final Bluetooth bluetooth;
	
	public CommandLongClickListener(Bluetooth a,int c){
		bluetooth=a;
		command=c;
	}
	
	@Override
	public boolean onLongClick(View v) {
		Message msg = bluetooth.handler.obtainMessage();
		Bundle bundle= new Bundle();
		// The codes do not follow the positions: 0 sends 0x03, 1 sends 0x04, 2 sends 0x01, 3 sends
		// 0x02 and 4 sends 0x05.
		switch(command){
		case 0:
			bundle.putByte("type", (byte) 0x03);			
			msg.setData(bundle);
			msg.what = 2;
			bluetooth.handler.sendMessage(msg);
			break;
		case 1:				
			bundle.putByte("type", (byte) 0x04);			
			msg.setData(bundle);
			msg.what = 2;
			bluetooth.handler.sendMessage(msg);
			break;
		case 2:
			bundle.putByte("type", (byte) 0x01);
								
			msg.setData(bundle);
			msg.what = 2;
			bluetooth.handler.sendMessage(msg);
			break;
		case 3:				
					    
			bundle.putByte("type", (byte) 0x02);
								
			msg.setData(bundle);
			msg.what = 2;
			bluetooth.handler.sendMessage(msg);
					    
			break;
		case 4:								   
			bundle.putByte("type", (byte) 0x05);
								
			msg.setData(bundle);
			msg.what = 2;
			bluetooth.handler.sendMessage(msg);
					   
			break;
		case 5:	
			msg.what = 5;
			bluetooth.handler.sendMessage(msg);
			break;
		}		
		// Returning true consumes the long press, so the short-click toast does not also fire.
		return true;
	}
}
