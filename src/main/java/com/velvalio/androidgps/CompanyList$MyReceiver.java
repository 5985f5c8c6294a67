package com.velvalio.androidgps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

public class CompanyList$MyReceiver extends BroadcastReceiver{
	   final CompanyList activity;
	   
	   public CompanyList$MyReceiver(CompanyList activity){ 
	   this.activity=activity;
	    System.out.println("MyReceiver");
	   } 

	   @Override
	   public void onReceive(Context context,Intent intent){ 
	      Bundle bundle=intent.getExtras(); 

	      int msg=bundle.getInt("msg"); 

	      Message message=activity.handler.obtainMessage();
	      switch (msg) 
	      { 
	          case 5: 
	        	  Bundle sData=intent.getBundleExtra("Status");
		        	String devId=sData.getString("BusId");
		        	String[] bus = (String[]) activity.statusNames.get(devId);
		        	String stateId=sData.getString("StatusId");
		        	// field 10 holds the status id, field 12 its name, the last field the time window
		        	bus[10] = stateId;
		        	bus[12] = (String) activity.statusMap.get(stateId);
		        	int msgTime = Integer.parseInt(bus[bus.length - 1]);
		        	if(msgTime<=activity.timeWindow+20&&msgTime>=activity.timeWindow-20){
		        		activity.listAdapter.notifyDataSetChanged(); 
		        		Log.i("gpsreceive",devId+"_"+stateId);
		        	}
		        	break;
	      }         
	      
	   }
	   
	}
