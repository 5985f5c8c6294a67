/*
 * Handler for CompanyList that turns message 1 into a broadcast, copying the message's BusId into
 * an intent with msg set to 4 and the action com.velvalio.broadcast.tabs.
 */
package com.velvalio.androidgps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class CompanyListHandler extends Handler {
	final CompanyList companyList;
	CompanyListHandler(CompanyList c){
		companyList=c;
	}
	
	@Override
	public void handleMessage(Message msg){
	    	// Every exception from building or sending the broadcast is caught and dropped; other
	    	// message codes do nothing.
	    	try{
		switch (msg.what) {
	    	case 1:
	    		Intent intent = new Intent();
	    		Bundle b=msg.getData();
				intent.putExtra("msg", 4);
				intent.putExtra("BusId", b.getString("BusId"));
				intent.setAction("com.velvalio.broadcast.tabs");
				
				companyList.sendBroadcast(intent);
	    	break;	    
	    	}
	    	} catch(Exception e){
	    	}
	    }
}
