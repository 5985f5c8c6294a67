/*
 * Shows the vehicle list held by the GPSData application and refreshes it when status broadcasts
 * arrive. onCreate takes the user info, vehicle data map, status name map and bus list from the
 * application and binds the list to CompanyListAdapter. It also registers MyReceiver for status
 * broadcasts, and onDestroy unregisters it. A status broadcast writes the new status into the
 * vehicle's array in busInfoMap and redraws the list only when that vehicle's row is near
 * lastShownPosition. Tapping an entry of type "99" sends message 1 to CompanyListHandler, and Back
 * asks for confirmation before exiting through the parent Tabs activity.
 */
package com.velvalio.androidgps;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class CompanyList extends ListActivity{
	private ArrayList busList = new ArrayList();
	private String[] userInfo;
    HashMap busInfoMap = new HashMap();
    HashMap statusMap = new HashMap();
    CompanyListAdapter listAdapter=null;
	/**
	 * Centre of the window of rows whose status changes trigger a redraw; starts at 0.
	 */
	int lastShownPosition = 0;
	private MyReceiver receiver;
	private Context context;
		
    Handler handler=new CompanyListHandler(this);
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  

        GPSData app = (GPSData)getApplication();
        this.userInfo = app.getUserInfo();
        this.busInfoMap = app.getVehicleDataMap();
        this.statusMap = app.getStateMap();
		context=this;
		busList = app.getBusList();
		listAdapter = new CompanyListAdapter(this,this, busList);
		setListAdapter(listAdapter);
		registerForContextMenu(getListView());
		
		receiver=new MyReceiver(this);
		IntentFilter intentFilter=new IntentFilter(); 
		intentFilter.addAction("com.velvalio.broadcast.status");        
		// Only senders holding the app's BROADCAST permission can deliver to this receiver.
		registerReceiver(receiver, intentFilter, "com.velvalio.androidgps.permission.BROADCAST", null);
    }  
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);      
        Log.v("Service","Companylist on destroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         if ((keyCode == KeyEvent.KEYCODE_BACK)             // 确定按下退出键
              &&event.getRepeatCount()==0                       // 确定狀態的改變只触发一次
              ){
             // Returning true consumes the Back press, so the screen stays open unless the
             // dialog's positive button exits. That button casts getParent to Tabs, so this list
             // must be hosted inside Tabs.
             boolean ret = true;
             new AlertDialog.Builder(this)
                   .setTitle("提示")
                   .setMessage("确定退出监控平台?")
                   .setPositiveButton("确定",
                         new TabsExitListener((Tabs) getParent()))
                   .setNegativeButton("取消",
                         new CompanyListDialogListener(this)
                         )
                   .show();
              return ret;
         } else {
              return super.onKeyDown(keyCode, event);
         }
    }

    @Override  
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	BusInfo nd = (BusInfo)busList.get(position);
        String nodeStr = nd.getType();
        // Only entries of type "99" react. The message carries what 1 and the vehicle id under
        // BusId.
        if(nodeStr.equals("99")){
            Bundle bundle = new Bundle();
            bundle.putString("BusId", nd.getId());
            Message msg = new Message();
            msg.what = 1;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public static class MyReceiver extends BroadcastReceiver{
		   final CompanyList activity;
	   
		   public MyReceiver(CompanyList activity){ 
		   this.activity=activity;
		    System.out.println("MyReceiver");
		   } 

		   @Override
		   public void onReceive(Context context,Intent intent){ 
		      Bundle bundle=intent.getExtras(); 

		      int msg=bundle.getInt("msg"); 

		      Message message=activity.handler.obtainMessage();
		      // Only msg 5 is handled; Bundle.getInt returns 0 when the extra is absent, which
		      // matches no case.
		      switch (msg) 
		      { 
		          case 5: 
		        	  Bundle sData=intent.getBundleExtra("Status");
			        	String devId=sData.getString("BusId");
			        	String[] bus = (String[]) activity.busInfoMap.get(devId);
			        	String stateId=sData.getString("StatusId");
			        	// field 10 holds the status id, field 12 its name, the last field its row in the list
			        	bus[10] = stateId;
			        	bus[12] = (String) activity.statusMap.get(stateId);
			        	// The last array element must parse as an int. With lastShownPosition 30,
			        	// rows 10 through 50 trigger a redraw and row 51 does not. A status id
			        	// missing from statusMap leaves field 12 null.
			        	int rowPosition = Integer.parseInt(bus[bus.length - 1]);
			        	if(rowPosition<=activity.lastShownPosition+20&&rowPosition>=activity.lastShownPosition-20){
			        		activity.listAdapter.notifyDataSetChanged(); 
			        		Log.i("gpsreceive",devId+"_"+stateId);
			        	}
			        	break;
		      }         
	      
		   }
	   
		}
}
